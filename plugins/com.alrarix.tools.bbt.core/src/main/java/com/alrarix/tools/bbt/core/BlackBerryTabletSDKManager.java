package com.alrarix.tools.bbt.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class BlackBerryTabletSDKManager {
	/**
	 * Name of the configuration file providing SDK information.
	 */
	public static final String BBSDK_CONF_NAME = "blackberry-tablet-sdk.conf";

	/** Key of the install location entry in {@link #BBSDK_CONF_NAME} */
	public static final String BBSDK_CONF_INSTLOC_STR = "installLocation";
	/** Key of the version entry in {@link #BBSDK_CONF_NAME} */
	public static final String BBSDK_CONF_VERSION_STR = "version";

	private static BlackBerryTabletSDKManager INSTANCE;

	private Map<String, String> sdkConfiguration;

	private BlackBerryTabletSDKManager() {
	}

	/**
	 * Get an instance of this class.
	 * 
	 * @return Instance of {@link BlackBerryTabletSDKManager}.
	 */
	public static BlackBerryTabletSDKManager getManager() {
		// Created on first call with an empty map; the getters return null until initFromConfFile
		// reads a file.
		if (INSTANCE == null) {
			INSTANCE = new BlackBerryTabletSDKManager();
			INSTANCE.sdkConfiguration = new HashMap<String, String>();
		}
		return INSTANCE;
	}

	/**
	 * Reads the version and install location from the SDK configuration file
	 * found in the given SDK directory.
	 * @param sdkPath
	 */
	public void initFromConfFile(final String sdkPath) {
		// A fresh map on every call, so a missing or unreadable file leaves an empty configuration
		// rather than values from an earlier SDK path.
		sdkConfiguration = new HashMap<String, String>();

		try {
			File bbsdkConf = new File(sdkPath + File.separator
					+ BBSDK_CONF_NAME);
			if (bbsdkConf.exists() && bbsdkConf.isFile()) {

				try (BufferedReader br = new BufferedReader(new FileReader(bbsdkConf))) {
					String line;
					while ((line = br.readLine()) != null) {
						// A line without "=" throws at keyValue[1]; the outer catch then stops
						// reading and keeps only the entries read so far.
						String[] keyValue = line.split("=", 2);
						if (keyValue[0].equals(BBSDK_CONF_VERSION_STR)) {
							sdkConfiguration.put(BBSDK_CONF_VERSION_STR,
									keyValue[1]);
						} else if (keyValue[0].equals(BBSDK_CONF_INSTLOC_STR)) {
							sdkConfiguration.put(BBSDK_CONF_INSTLOC_STR,
									keyValue[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			// Swallow exception, simply won't get SDK config information
		}
	}

	/**
	 * @return A key/value pair map of information about the SDK.
	 */
	public Map<String, String> getSdkConfig() {
		// This is the internal map, not a copy; a later initFromConfFile swaps in a new map, so
		// earlier references keep the old entries.
		return sdkConfiguration;
	}

	/**
	 * @return The SDK version. Refer to {@link #BBSDK_CONF_VERSION_STR}
	 */
	public String getSdkVer() {
		// Null when the file had no "version=" line.
		return sdkConfiguration.get(BBSDK_CONF_VERSION_STR);
	}

	/**
	 * @return The SDK installation location. Refer to
	 *         {@link #BBSDK_CONF_INSTLOC_STR}
	 */
	public String getSdkInstallLocation() {
		return sdkConfiguration.get(BBSDK_CONF_INSTLOC_STR);
	}

}
