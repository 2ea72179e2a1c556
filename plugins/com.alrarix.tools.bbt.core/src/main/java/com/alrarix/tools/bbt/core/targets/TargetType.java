package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.internal.core.nls.Messages;

/**
 * TargetType contains the information about the type of connected (or
 * potentially connected) device. e.g. USB,ethernet,simulator...
 * 
 *
 */
public enum TargetType {
	
	//Simulator actually runs on a VM (or on the same machine), but
	//it is continue to be presented as a target
	SIMULATOR(Messages.DeviceType_namePrefixSIM,
			  Messages.DeviceType_simDisplayName,
			  Messages.DeviceType_simShortDisplayName),
	USB(Messages.DeviceType_namePrefixUSB,
			  Messages.DeviceType_usbDisplayName,
			  Messages.DeviceType_usbShortDisplayName),
	WIFI(Messages.DeviceType_namePrefixWIFI,
			Messages.DeviceType_wifiDisplayName,
			Messages.DeviceType_wifiShortDisplayName),
	/**
	 * UNKNOWN carries empty strings rather than null, so callers can display or concatenate its
	 * names without null checks.
	 */
	UNKNOWN("","","");
	
	/**
	 * Name prefix of the particular target, e.g ("SIMxxxxx","BBxxxxxxx")
	 */
	private String targetNamePrefix;

	/**
	 * Name that would be displayed as identifying the type of
	 * the device.
	 */
	private String displayName;
	
	/**
	 * Displays also the full descriptive name of the device but
	 * in a shortened form (i.e. BB-WiFi,instead of
	 * BlackBerry PlayBook Tablet - WiFi)
	 */
	private String shortDisplayName;
	
	/**
	 * The Messages values are read when the enum initializes, and later reassignment of those
	 * fields is not seen here.
	 */
	private TargetType(String targetNamePrefix,
					   String displayName,
					   String shortDisplayName) {
		this.targetNamePrefix = targetNamePrefix;
		this.displayName = displayName;
		this.shortDisplayName = shortDisplayName;
	}
	
	/**
	 * @return the name prefix of the particular target. e.g( 
	 * SIMxxxxx, 
	 * BBxxxxxxxx)
	 */
	public String getTargetNamePrefix() {
		return targetNamePrefix;
	}

	/**
	 * @return the extended name of this type of device
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the short, extended, name of this type of device
	 */
	public String getShortDisplayName() {
		return shortDisplayName;
	}

	
}
