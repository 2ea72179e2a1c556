/*
 * Shared state for the installer wizard pages: the connection and device-selection enums, the
 * chosen download mode (DOWNLOAD_SDK_FOR_DEVICE by default), the detected device IP, and one
 * SDKInstallerManager.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

public class SDKInstallerWizardModel {

	public enum Connection_Status {
		NO_INTERNET_ACCESS, NO_ACCESS_TO_SDK_UPDATESITE, GOOD_ACCESS;
	}

	public enum DeviceSelection {
		DOWNLOAD_SDK_FOR_DEVICE, DOWNLOAD_SELECTED_SDK, DOWNLOAD_SIMULATOR_MACHING_SDK;
	}

	private DeviceSelection fDownloadSDK = DeviceSelection.DOWNLOAD_SDK_FOR_DEVICE;

	/**
	 * Null until a page calls setDetectedDeviceIP.
	 */
	private String fDetectedDeviceIP;

	/**
	 * Final and created with the model, so every page holding this model works on the same manager
	 * and its cached status.
	 */
	private final SDKInstallerManager fSDKInstallerManager = new SDKInstallerManager();

	public SDKInstallerManager getSDKInstallerManager() {
		return fSDKInstallerManager;
	}

	public void setDownloadSDK(DeviceSelection downloadSDK) {
		this.fDownloadSDK = downloadSDK;
	}

	public DeviceSelection getDownloadSDK() {
		return fDownloadSDK;
	}

	public void setDetectedDeviceIP(String ip) {
		this.fDetectedDeviceIP = ip;
	}

	public String getDetectedDeviceIP() {
		return fDetectedDeviceIP;
	}
}
