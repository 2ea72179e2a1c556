/*
 * Holds the localized texts for target code, such as target type names and device PIN format
 * errors. Each field is filled from the bundle named by BUNDLE_NAME when the class loads.
 */
package com.alrarix.tools.bbt.core.targets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.targets.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String TargetUtil_unableToDetermineCredentials;
	public static String TargetUtil_devicePINDiscoveryFailedFor;

	public static String TargetUtil_discoverJob;
	public static String TargetUtil_couldNotDetermineDevicePIN;

	public static String TargetUtil_notInDevMode;

	public static String DeviceType_wifiShortDisplayName;
	public static String DeviceType_wifiDisplayName;
	public static String DeviceType_usbShortDisplayName;
	public static String DeviceType_usbDisplayName;
	public static String DeviceType_simShortDisplayName;
	public static String DeviceType_simDisplayName;
	public static String DeviceType_namePrefixUSB;
	public static String DeviceType_namePrefixSIM;
	public static String DeviceType_namePrefixWIFI;

	public static String DevicePIN_8chars;
	public static String DevicePIN_notCorrectFormat;
	public static String DevicePIN_8charsHex;

	static {
		// Field names double as bundle keys, and TargetType and DevicePIN read these fields
		// directly.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
