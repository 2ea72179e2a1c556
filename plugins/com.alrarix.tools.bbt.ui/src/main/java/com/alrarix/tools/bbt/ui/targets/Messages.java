/*
 * Exposes the localized UI strings for the target-management screens as public static String
 * fields, filled once when the class loads. The static initializer hands the class to Eclipse NLS.
 * NLS reads the properties bundle named by BUNDLE_NAME and assigns each value to the field whose
 * name equals its key. Callers then read fields such as Messages.BaseTargetDialog_password
 * directly, with no lookup call.
 */
package com.alrarix.tools.bbt.ui.targets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, written as a dotted path in this package. The messages
	 * file must sit at the matching location, or no field receives its text.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.ui.targets.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match a key in the bundle exactly, because NLS fills the fields by
	 * reflection. Renaming a field without renaming its key leaves that field without its
	 * translated text.
	 */
	public static String DebugTokenNotFoundDialog_createNewOption;
	public static String DebugTokenNotFoundDialog_importOption;
	public static String DebugTokenNotFoundDialog_proceedAnywaysOption;
	public static String TargetCheckboxSelectionBlock_configureDevices;
	public static String TargetDebugTokenDetailsBlock_anErrorOccurredWhileRetrievingInfo;
	public static String TargetDebugTokenDetailsBlock_applicableDebugTokensGroupTitle;
	public static String TargetDebugTokenDetailsBlock_debugTokenInfoAuthor;
	public static String TargetDebugTokenDetailsBlock_debugTokenInfoExpiry;
	public static String TargetDebugTokenDetailsBlock_debugTokenInfoGroup;
	public static String TargetDebugTokenDetailsBlock_debugTokenInfoStatus;
	public static String TargetDebugTokenDetailsBlock_debugTokenInstalledAndValid;
	public static String TargetDebugTokenDetailsBlock_debugTokenNotInstall;
	public static String TargetDebugTokenDetailsBlock_retrieveInfoButton;
	public static String TargetDebugTokenDetailsBlock_unableToDetermineDevicePIN;
	public static String TargetSelectionBlock_hostname;
	public static String TargetSelectionBlock_name;
	public static String TargetSelectionBlock_type;
	public static String QNXTargetLoginDialog_login;
	public static String QNXTargetLoginDialog_password;
	public static String QNXTargetLoginDialog_provideCredentials;
	public static String QNXTargetLoginDialog_savePassword;
	public static String SigningUIUtils_noDebugTokenForDevice;
	public static String SigningUIUtils_noDebugTokenForDeviceCreateOneQuestion;
	public static String BaseTargetManager_storageError;
	public static String BaseTargetDialog_addDevice;
	public static String BaseTargetDialog_autoDetect;
	public static String BaseTargetDialog_createDebugTokenCheckbox;
	public static String BaseTargetDialog_credentials;
	public static String BaseTargetDialog_debugHostInterface;
	public static String BaseTargetDialog_debugTOken;
	public static String BaseTargetDialog_debugTokenForTargetDescription;
	public static String BaseTargetDialog_deviceName;
	public static String BaseTargetDialog_editDevice;
	public static String BaseTargetDialog_enterDetails;
	public static String BaseTargetDialog_errDebugHostIP;
	public static String BaseTargetDialog_errDeviceName;
	public static String BaseTargetDialog_errHostname;
	public static String BaseTargetDialog_errPassword;
	public static String BaseTargetDialog_hostName;
	public static String BaseTargetDialog_password;
	public static String BaseTargetDialog_savePassword;
	public static String BaseTargetDialog_useDefaultDebugInterface;
	public static String BaseTargetsBlock_add;
	public static String BaseTargetsBlock_configureSDKLink;
	public static String BaseTargetsBlock_debugHostInterface;
	public static String BaseTargetsBlock_debugTokenDetailsButton;
	public static String BaseTargetsBlock_default;
	public static String BaseTargetsBlock_defaultInBrackets;
	public static String BaseTargetsBlock_deviceName;
	public static String BaseTargetsBlock_edit;
	public static String BaseTargetsBlock_hostName;
	public static String BaseTargetsBlock_invalidBlackBerryTabletOSSDK;
	public static String BaseTargetsBlock_pleaseConfigureSDK;
	public static String BaseTargetsBlock_remove;
	public static String BaseTargetsBlock_secureStorageLink;
	public static String BaseTargetsBlock_setDefault;

	
	static {
		// Runs once, on first use of the class and before any field is read, so the strings are
		// set by the time a dialog builds its widgets.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since the class only holds static strings and is never instantiated.
	 */
	private Messages() {
	}
}
