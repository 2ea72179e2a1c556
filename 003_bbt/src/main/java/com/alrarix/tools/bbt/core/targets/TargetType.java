/*
 * Lists the target kinds. Each constant carries a name prefix plus a long and a short display
 * name, all taken from the localized Messages bundle of this package.
 */
package com.alrarix.tools.bbt.core.targets;

/**
 * Valid TCBT target types
 *
 */
public enum TargetType {
	/**
	 * UNKNOWN uses empty strings for all three texts, so names or labels built from it get no
	 * prefix or label.
	 */
	SIMULATOR(Messages.DeviceType_namePrefixSIM, Messages.DeviceType_simDisplayName, Messages.DeviceType_simShortDisplayName), USB(Messages.DeviceType_namePrefixUSB, Messages.DeviceType_usbDisplayName, Messages.DeviceType_usbShortDisplayName), WIFI(
			Messages.DeviceType_namePrefixWIFI, Messages.DeviceType_wifiDisplayName, Messages.DeviceType_wifiShortDisplayName), UNKNOWN("", "", ""); //$NON-NLS-1$

	private String targetNamePrefix;
	private String displayName;
	private String shortDisplayName;

	private TargetType(String targetNamePrefix, String displayName, String shortDisplayName) {
		this.targetNamePrefix = targetNamePrefix;
		this.displayName = displayName;
		this.shortDisplayName = shortDisplayName;
	}

	public String getTargetNamePrefix() {
		return targetNamePrefix;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getShortDisplayName() {
		return shortDisplayName;
	}
}
