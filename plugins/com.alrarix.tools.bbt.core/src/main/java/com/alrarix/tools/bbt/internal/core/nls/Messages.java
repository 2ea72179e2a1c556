/*
 * Supplies the plugin's translatable user-facing strings. The static initializer has NLS fill each
 * public static String field below from the properties bundle named by BUNDLE_NAME, matching each
 * key to the field with exactly the same name. Callers then read the fields directly, because
 * loading is complete once the class is initialized. Adding a message takes both a new field here
 * and a key of the same name in that properties file.
 */
package com.alrarix.tools.bbt.internal.core.nls;

import org.eclipse.osgi.util.NLS;

/**
 * NLSified strings class.
 */
public class Messages extends NLS {
	/**
	 * Base name in dotted form. NLS resolves it to messages.properties in this package, plus any
	 * locale-suffixed variants such as messages_fr.properties, and falls back to the base file
	 * when no variant matches the current locale.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.core.nls.messages"; //$NON-NLS-1$
	
	/**
	 * Each field must stay public, static and non-final, because NLS assigns the values by
	 * reflection and cannot set a final field. A field with no matching key is given a text that
	 * reports the missing message, rather than being left null, so the gap shows up in the
	 * interface instead of as an exception.
	 */
	public static String BarDeployerTool_unableToAuthenticateWithTarget;
	public static String ExternalBarDeployer_deploymentFailed;
	public static String ExternalBarDeployer_deploymentFailed3;
	public static String ExternalBarDeployer_invalidCombination;
	public static String ExternalBarDeployer_isRunningFailed;
	public static String ExternalBarDeployer_pidFailed;
	public static String ExternalBarDeployer_unableToListDeviceInfo;
	public static String ExternalBarDeployer_exitCodeFailed;
	public static String BlackBerryTabletXML_invalidXML;
	public static String BlackBerryTabletXML_invalidXML2;
	public static String BlackBerryTabletXML_unableToSerialize;
	public static String ADTTool_failed;
	public static String ADTTool_noSuchFile;
	public static String ADTTool_notExecutable;
	
	/**
	 * Numbered suffixes are ordinary key names with no ordering meaning. Renaming either the field
	 * or its key in the properties file breaks the match silently at compile time and shows only
	 * at runtime.
	 */
	public static String BBTAssetManager_0;
	public static String BBTAssetManager_1;

	public static String BARContentType_finderJobName;
	
	public static String BARManifest_noManifest;

	public static String BarManifest_invalid;
	public static String BarManifest_invalidTwoPeriods;
	
	public static String ExternalBarPackager_1;
	public static String ExternalBarPackager_2;
	public static String ExternalBarPackager_packagingFailed;
	
	public static String AbstractBlackBerryTabletSDKWithDescriptorXML_missingSDKDescriptor;
	
	public static String BlackBerryTabletSDKValidator_noPathDefined;
	
	public static String BlackBerryTabletSDKValidator_noToolsPathDefined;
	
	public static String BlackBerryTabletSDKValidator_sdkDoesNotExist;
	public static String BlackBerryTabletSDKValidator_toolDoesNotExist;
	public static String BlackBerryTabletSDKValidator_toolNotExecutable;
	public static String BlackBerryTabletSDKValidator_toolsDoNotExist;
	
	public static String BarSigner_CannotCreateApplicationDataDirectory;
	public static String BarSigner_CertDoesNotExist;
	public static String BarSigner_CertIsExpired;
	public static String BarSigner_CertIsNotValidYet;
	public static String BarSigner_CertLoadingError;
	public static String BarSigner_KeyToolDoesNotExist;
	public static String BarSigner_NoCskPasswordIsProvided;
	public static String BarSigner_NoKeysStorePassword;
	public static String BarSigner_SignerToolDoesNotExist;
	public static String BarSigner_ToolsPathDoesNotExist;
	public static String BarSigner_ToolsPathIsNotSet;
	public static String BarSigner_unableToDetermineDebugTokenAuthor;
	public static String BarSigner_unableToDetermineDebugTokenAuthorID;
	public static String BarSigner_unableToDetermineDebugTokenContents;
	public static String BarSigner_invalidDebugTokenCert;
	public static String BarSigner_unableToDetermineExpiry;
	public static String BarSigner_unableToDetermineIssue;
	public static String BarSigner_unableToDeterminePins;
	public static String BarSigner_unableToParseExpiry;
	public static String BarSigner_unableToParseIssue;
	public static String BarSigner_unableToParsePINs;
	public static String BarSigner_UnableToReadCert;
	public static String BarSigner_unableToReadCert_invalidPassword;
	
	public static String BarSignerTool_backupFileDescription;
	public static String BarSignerTool_backupProgressDescription;
	public static String BarSignerTool_defaultDevCertAlreadyExists;
	public static String BarSignerTool_fileAlreadyExists;
	public static String BarSignerTool_missingFileInRestoreZIP;
	public static String BarSignerTool_restoringFileDescription;
	public static String BarSignerTool_restoringProgressDescription;
	public static String BarSignerTool_unableToBackup;
	
	public static String BarSignerTool_unableToDetermineCompanyNameFromRegistration;
	public static String BarSignerTool_unableToLoadSigningKeyRestore;
	public static String BarSignerTool_unableToLocateBarsignerCSK;
	public static String BarSignerTool_unableToLocateBarsignerDB;
	public static String BarSignerTool_unableToLocateBBIDToken;
	public static String BarSignerTool_unableToLocateDeveloperCertificate;
	public static String BarSignerTool_unableToLocateSigningKeyRestore;
	public static String BarSignerTool_unableToSaveDevCertPreferences;
	public static String IDebugTokenManager_errorUploadingDebugTokens;
	public static String IDebugTokenManager_unableToDetermineCredentials;
	public static String IDebugTokenManager_uploadingDebugToken;
	public static String IDebugTokenManager_uploadingDebugTokenTo;
	
	/**
	 * These three fields carry no class-name prefix, unlike their neighbours, so their keys in the
	 * properties file must use these exact bare names.
	 */
	public static String NoDevCertExistsForSigning;
	public static String NoRimKeyExistsForSigning;
	public static String TheRimKeysIsNotRegistered;	
	
	public static String DevicePIN_8chars;
	public static String DevicePIN_8charsHex;
	public static String DevicePIN_notCorrectFormat;
	
	public static String TargetUtil_couldNotDetermineDevicePIN;
	public static String TargetUtil_devicePINDiscoveryFailedFor;
	public static String TargetUtil_discoverJob;
	public static String TargetUtil_notInDevMode;
	public static String TargetUtil_unableToDetermineCredentials;
	
	public static String DeviceType_namePrefixSIM;
	public static String DeviceType_namePrefixUSB;
	public static String DeviceType_namePrefixWIFI;
	public static String DeviceType_simDisplayName;
	public static String DeviceType_simShortDisplayName;
	public static String DeviceType_usbDisplayName;
	public static String DeviceType_usbShortDisplayName;
	public static String DeviceType_wifiDisplayName;
	public static String DeviceType_wifiShortDisplayName;
	
	/**
	 * Read by the target detection job in IAsyncTargetDetectorRegistry as the task name it passes
	 * to the parent progress monitor's beginTask before it runs the detectors.
	 */
	public static String ITargetDetectorRegistry_detectingTargets;

	public static String AbstractBaseTargetManagerTargetProvider_retrievingTargets;
	public static String BaseTargetManagerTargetProvider_targetAlreadyExists;

	public static String Futures_defaultJobName;
	public static String BARDescriptorCreationHandler_jobName;

	static {
		// Runs once, at class initialization, so the first access to any field triggers loading
		// the whole bundle. A key in the properties file that has no field here is simply not
		// assigned anywhere.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, since it only holds the
	 * static message fields.
	 */
	private Messages() {
		// no ctor
	}
}
