/*
 * Holds the localized UI strings as plain static fields. When the class is first used, its static
 * block calls NLS.initializeMessages, which fills every public static String field with the text
 * of the key of the same name in the messages properties bundle. Code then reads texts as ordinary
 * fields, such as Messages.PasswordDialog_Title, with no lookup at the call site.
 */
package com.alrarix.tools.bbt.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file looked up from this package; NLS also picks up
	 * locale-specific variants of it.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.ui.preferences.messages"; //$NON-NLS-1$

	/**
	 * NLS assigns these fields by reflection, so they must stay public, static and non-final. Each
	 * field name must match its key exactly, spelling and numeric suffix included; a field renamed
	 * without its key gets a missing-message placeholder instead of the text.
	 */
	public static String AbstractSigningPreferencePage_0;
	public static String AbstractSigningPreferencePage_1;
	public static String AbstractSigningPreferencePage_2;
	public static String AbstractSigningPreferencePage_3;
	public static String AbstractSigningPreferencePage_AreYouSure;
	public static String AbstractSigningPreferencePage_Create;
	/**
	 * The same AbstractSigningPreferencePage_ names also exist on
	 * com.alrarix.tools.bbt.internal.ui.nls.Messages. That class, not this one, supplies the
	 * labels and error titles that DeveloperCertificateBlock imports, so editing keys here does
	 * not change that block.
	 */
	public static String AbstractSigningPreferencePage_CreateCertificate;
	public static String AbstractSigningPreferencePage_debugTokens;
	public static String AbstractSigningPreferencePage_DevelopmentCertificate;
	public static String AbstractSigningPreferencePage_DoesNotExist;
	public static String AbstractSigningPreferencePage_ErrorCreatingCertificate;
	public static String AbstractSigningPreferencePage_ErrorCreatingLLKey;
	public static String AbstractSigningPreferencePage_ErrorRegisteringLLKey;
	public static String AbstractSigningPreferencePage_Exists;
	public static String AbstractSigningPreferencePage_LLKey;
	public static String AbstractSigningPreferencePage_LongLivedOverride;
	public static String AbstractSigningPreferencePage_No;
	public static String AbstractSigningPreferencePage_Path;
	public static String AbstractSigningPreferencePage_PublisherName;
	public static String AbstractSigningPreferencePage_Register;
	public static String AbstractSigningPreferencePage_Registered;
	public static String AbstractSigningPreferencePage_RIMCertificate;
	public static String AbstractSigningPreferencePage_SelectCertificate;
	public static String AbstractSigningPreferencePage_Yes;
	public static String AbstractSigningPreferencePage_YouHaveNotCreateLLKey;
	public static String AbstractSigningPreferencePage_YouHaveNotRegisteredLLKey;
	/**
	 * Each field name starts with a prefix before the underscore, and fields sharing a prefix are
	 * listed together, which makes each group easy to match against its part of the properties
	 * file.
	 */
	public static String AddDeviceForDebugTokenDialog_addDevices;
	public static String AddDeviceForDebugTokenDialog_atLeastOneDevice;
	public static String AddDeviceForDebugTokenDialog_autoDiscover;
	public static String AddDeviceForDebugTokenDialog_autoDiscoverButton;
	public static String AddDeviceForDebugTokenDialog_automaticallyDiscover;
	public static String AddDeviceForDebugTokenDialog_devicePins;
	public static String AddDeviceForDebugTokenDialog_devicePinsFormatInstructions;
	public static String AddDeviceForDebugTokenDialog_discoveringDevicePINS;
	public static String AddDeviceForDebugTokenDialog_discoveringDevicePINSfor;
	public static String AddDeviceForDebugTokenDialog_editDevices;
	public static String AddDeviceForDebugTokenDialog_errorParsing;
	public static String AddDeviceForDebugTokenDialog_manuallySpecify;
	public static String AddDeviceForDebugTokenDialog_specifyDevices;
	public static String AddDeviceForDebugTokenDialog_unableToDiscoverDevicePINs;
	public static String BaseTargetsPreferencePage_sdkLink;
	public static String CreateDebugTokenDialog_add;
	public static String CreateDebugTokenDialog_browse;
	public static String CreateDebugTokenDialog_createDebugToken;
	public static String CreateDebugTokenDialog_creatingDebugToken;
	public static String CreateDebugTokenDialog_devicePINS;
	public static String CreateDebugTokenDialog_edit;
	public static String CreateDebugTokenDialog_editDebugToken;
	public static String CreateDebugTokenDialog_errorCreatingDebugToken;
	public static String CreateDebugTokenDialog_location;
	public static String CreateDebugTokenDialog_locationForDebugToken;
	public static String CreateDebugTokenDialog_noDevicesSpecified;
	public static String CreateDebugTokenDialog_noLocationSpecified;
	public static String CreateDebugTokenDialog_remove;
	public static String CreateDevelopmentCertificateDialog_Browse;
	public static String CreateDevelopmentCertificateDialog_ConfirmationPasswordIsMissing;
	public static String CreateDevelopmentCertificateDialog_ConfirmKeystorePassword;
	public static String CreateDevelopmentCertificateDialog_Info;
	public static String CreateDevelopmentCertificateDialog_KeystorePassword;
	public static String CreateDevelopmentCertificateDialog_KeystorePasswordRequired;
	public static String CreateDevelopmentCertificateDialog_LocationRequiredForCert;
	public static String CreateDevelopmentCertificateDialog_Password6Char;
	public static String CreateDevelopmentCertificateDialog_PasswordsFoNotMatch;
	public static String CreateDevelopmentCertificateDialog_Path;
	public static String CreateDevelopmentCertificateDialog_Publisher;
	public static String CreateDevelopmentCertificateDialog_PublisherToolTip;
	public static String CreateDevelopmentCertificateDialog_PublisherRequredForCert;
	public static String CreateDevelopmentCertificateDialog_SavePassword;
	public static String CreateDevelopmentCertificateDialog_Title;
	public static String CreatePasswordDialog_ConfirmCSKPassword;
	public static String CreatePasswordDialog_CSKPassword;
	public static String CreatePasswordDialog_Password6Chars;
	public static String CreatePasswordDialog_PasswordsDoNotMatch;
	public static String CreatePasswordDialog_ProvidePassword;	
	public static String CreatePasswordDialog_RequiredCSKPassword;
	public static String CreatePasswordDialog_RequiredCSKPasswordConfirmation;
	public static String CreatePasswordDialog_SavePassword;
	public static String CreatePasswordDialog_Title;
	public static String DebugTokenDetailsDialog_author;
	public static String DebugTokenDetailsDialog_authorID;
	public static String DebugTokenDetailsDialog_debugTokenDetails;
	public static String DebugTokenDetailsDialog_devicePINs;
	public static String DebugTokenDetailsDialog_expiryDate;
	public static String DebugTokenDetailsDialog_issueData;
	public static String DebugTokenDetailsDialog_systemActions;
	public static String DebugTokensBlock_create;
	public static String DebugTokensBlock_detailsButton;
	public static String DebugTokensBlock_deviceNotInDebugTokenUploadMode;
	public static String DebugTokensBlock_devicePins;
	public static String DebugTokensBlock_edit;
	public static String DebugTokensBlock_errorImporting;
	public static String DebugTokensBlock_expiry;
	public static String DebugTokensBlock_import;
	public static String DebugTokensBlock_importButton;
	public static String DebugTokensBlock_importing;
	public static String DebugTokensBlock_notApplicableForDevice;
	public static String DebugTokensBlock_notFound;
	public static String DebugTokensBlock_path;
	public static String DebugTokensBlock_remove;
	public static String DebugTokensBlock_removeDebugTokens;
	public static String DebugTokensBlock_removeFromDisk;
	public static String DebugTokensBlock_renew;
	public static String DebugTokensBlock_renewing;
	public static String DebugTokensBlock_rewewing;
	public static String DebugTokensBlock_unableToRenew;
	public static String DebugTokensBlock_upload;
	public static String DebugTokensBlock_uploadingDebugtoken;
	public static String DebugTokensBlock_VerifyingDebugTokenUploadMode;
	public static String PasswordDialog_Password;
	public static String PasswordDialog_SavePassword;
	public static String PasswordDialog_Title;
	public static String PromptSigningCredentialsProvider_EnterCSKPassword;
	public static String PromptSigningCredentialsProvider_EnterKeystorePassword;
	public static String RegisterRimKeyDialog_automaticallyGenerateDevCertButtonLabel;
	public static String RegisterRimKeyDialog_Browse;
	public static String RegisterRimKeyDialog_debugTokenCSJPath;
	public static String RegisterRimKeyDialog_FileIsNotCSJ;
	public static String RegisterRimKeyDialog_FileRequired;
	public static String RegisterRimKeyDialog_Info;
	public static String RegisterRimKeyDialog_noDebugTokenCSJSpecified;
	public static String RegisterRimKeyDialog_Path;
	public static String RegisterRimKeyDialog_pathDoesNotExist;
	public static String RegisterRimKeyDialog_Pin;
	public static String RegisterRimKeyDialog_PinRequired;
	public static String RegisterRimKeyDialog_Title;
	public static String SigningPreferencePage_backupAndRestoreDescription;
	public static String SigningPreferencePage_backupAndRestoreGroupTitle;
	public static String SigningPreferencePage_backupButton;
	public static String SigningPreferencePage_backupFailedDlgTitle;
	public static String SigningPreferencePage_backupFileNameDialog;
	public static String SigningPreferencePage_restoreButton;
	public static String SigningPreferencePage_restoreDialogTitle;
	public static String SigningPreferencePage_restoreFailedDlgTitle;
	public static String SigningPreferencePage_restoreWarningProceedButton;
	public static String SigningPreferencePage_restoreWarningText;
	public static String SigningPreferencePage_restoreWarningTitle;
	public static String SigningPreferencePage_sdkNotInitialized;
	public static String SigningPreferencePage_setupWizardLink;
	public static String SigningPreferencePage_unregisterButton;
	public static String SigningUIUtils_alreadyCreated;
	public static String SigningUIUtils_badPINMatchTryAgain;
	public static String SigningUIUtils_creatingAndUploading;
	public static String SigningUIUtils_creatingAndUploadingFailedTryAgain;
	public static String SigningUIUtils_creatingDebugToken;
	public static String SigningUIUtils_debugTokenCreateAndUploadSuccessful;
	public static String SigningUIUtils_debugTokenCreateSuccessful;
	public static String SigningUIUtils_debugTokenImportAndUploadSuccessful;
	public static String SigningUIUtils_debugTokenImportSuccessful;
	public static String SigningUIUtils_determiningDevicePIN;
	public static String SigningUIUtils_errorCreatingAndUploading;
	public static String SigningUIUtils_errorImportingAndUploading;
	public static String SigningUIUtils_errorRegisteringDebugToken;
	public static String SigningUIUtils_import_badPINMatches;
	public static String SigningUIUtils_importDebugTokenTitle;
	public static String SigningUIUtils_importingAndUploadingFailedTryAgain;
	public static String SigningUIUtils_invalidDebugTokenForTargets;
	public static String SigningUIUtils_registrationSuccessful;
	public static String SigningUIUtils_scanningExistingDebugTokens;
	public static String SigningUIUtils_setUploadMode;
	public static String SigningUIUtils_theDebugToken;
	public static String SigningUIUtils_tryGain;
	public static String SigningUIUtils_uploadDebugToken;
	public static String SigningUIUtils_uploadingDebugToken;
	public static String SigningUIUtils_useExisting;
	public static String UploadToDeviceDebugTokenDialog_atLeastOneDevice;
	public static String UploadToDeviceDebugTokenDialog_specifyDevices;
	public static String UploadToDeviceDebugTokenDialog_uploadDebugTokenToDevices;
	
	/**
	 * Set off from the list above but bound the same way, because NLS matches fields by name, not
	 * by position.
	 */
	public static String VerifyDebugTokenOnAppInstallBlock_verifyDeviceDebugTokenButtonLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances from being made; only the static fields are used.
	 */
	private Messages() {
	}
}
