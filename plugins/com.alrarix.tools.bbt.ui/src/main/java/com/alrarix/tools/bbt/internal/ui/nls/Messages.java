/*
 * Supplies the user-visible text for the tooling's UI as public static String fields, which
 * Eclipse's NLS loader fills once when the class is initialized. The static block passes
 * BUNDLE_NAME and this class to NLS.initializeMessages. That call finds the properties file for
 * the current locale and copies into each field the value whose key equals the field's name.
 * Callers just read a field such as Messages.BAREditor_loading, and that first read triggers class
 * initialization, so the values are already set. After that nothing here changes them, and the
 * private constructor stops instances from being made.
 */
package com.alrarix.tools.bbt.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * NLS Messages
 *
 */
public class Messages extends NLS {
	/**
	 * This is a base name, not a file path: NLS turns the dots into slashes and looks for
	 * messages.properties in this package, trying locale variants such as
	 * messages_fr_CA.properties and messages_fr.properties before the default file. The NON-NLS
	 * marker tells Eclipse's string externalization check that this literal is not display text.
	 * Because the field is private, the loader skips it when assigning values.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.ui.nls.messages"; //$NON-NLS-1$
	/**
	 * Each field gets its value by reflection, by matching its exact name to a key. For example, a
	 * properties line of the form DeploymentCommandHandler_configureDevicesLink=<text> fills this
	 * field. Adding a message means adding both a field here and a key in the file, and renaming
	 * only one of them breaks the link between them.
	 */
	public static String DeploymentCommandHandler_configureDevicesLink;
	public static String DeploymentCommandHandler_configureTestDevice;
	public static String DeploymentCommandHandler_installFail_desc;
	public static String DeploymentCommandHandler_uninstallFail_desc;
	/**
	 * The key for this field must also begin with a lowercase d, because the match is exact and
	 * case-sensitive. A key spelled with a capital D would leave this field without its text and
	 * would itself go unused.
	 */
	public static String deploymentCommandHandler_uninstallFail_perimeterError_desc;
	public static String DeploymentCommandHandler_deploymentError;
	public static String DeploymentCommandHandler_installing_desc;
	public static String DeploymentCommandHandler_sdkError;
	public static String DeploymentCommandHandler_sdkLink;
	public static String DeploymentCommandHandler_selectTarget;
	public static String DeploymentCommandHandler_selectTargetDialogDescription_install;
	public static String DeploymentCommandHandler_selectTargetDialogDescription_uninstall;
	public static String DeploymentCommandHandler_unableToDeploy;
	public static String DeploymentCommandHandler_uninstalling_desc;
	/**
	 * ToggleNatureAction_ keys share this block with the DeploymentCommandHandler_ ones. Field
	 * order and grouping mean nothing to the loader, which looks up by name, so these lines can be
	 * moved freely.
	 */
	public static String ToggleNatureAction_error_message;
	public static String ToggleNatureAction_error_title;
	
	/**
	 * NLS assigns only fields that are public, static and not final. Changing any of these
	 * modifiers would stop the value in the bundle from reaching the field.
	 */
	public static String BBIDTokenAcquisitionBlock_companyName;
	public static String BBIDTokenAcquisitionBlock_confirmPassword;
	public static String BBIDTokenAcquisitionBlock_getTokenButton;
	public static String BBIDTokenAcquisitionBlock_password;
	public static String BBIDTokenAcquisitionBlock_validationNoCompanyName;
	public static String BBIDTokenAcquisitionBlock_validationNoConfirmPassword;
	public static String BBIDTokenAcquisitionBlock_validationNoPassword;
	public static String BBIDTokenAcquisitionBlock_validationPasswordsDontMatch;
	public static String BBIDTokenAcquisitionBlock_validationPasswordTooShort;

	/**
	 * If a key is absent from the properties file, NLS does not leave the field null. It stores a
	 * placeholder text that names the missing key and the bundle, so the gap shows up as odd text
	 * in the UI instead of as an exception.
	 */
	public static String BBTPackagingTabBlock_packaging;
	public static String BBTPackagingTabBlock_useDefault;
	public static String BBTPackagingTabBlock_folder;
	public static String BBTPackagingTabBlock_browse;
	public static String BBTPackagingTabBlock_configure;
	public static String BBTPackagingTabBlock_configurePackageContents;
	public static String BBTPackagingTabBlock_resourcesDnE;
	public static String BBTPackagingTabBlock_folderDnE;
	public static String BBTPackagingTabBlock_projectDnE;
	
	/**
	 * Values are read only once, during class initialization. Editing messages.properties while
	 * the workbench runs does not change these fields until the class is loaded again.
	 */
	public static String BAREditor_badInput;
	public static String BAREditor_defaultLanguage;
	public static String BAREditor_inputFailed;
	public static String BAREditor_install;
	public static String BAREditor_language;
	public static String BAREditor_loading;
	public static String BAREditor_loadingJob;
	public static String BAREditor_locale_loadManifestFailure;
	public static String BAREditor_uninstall;
	/**
	 * BARManifestStorage_, BARFileElement_, BARFilesContainer_ and OpenBAREntryAction_ keys sit in
	 * the BAREditor_ block. The part of a name before the underscore is only a naming convention,
	 * and the loader never checks it.
	 */
	public static String BARManifestStorage_parseManifestFailure;
	public static String BARFileElement_detail;
	public static String BARFileElement_scanningBARJob;
	public static String BARFilesContainer_detail;
	public static String BARFilesContainer_label;
	public static String BARFilesContainer_pending;
	public static String BARFilesContainer_refreshJob;
	public static String BARFilesRefreshAction_label;
	public static String OpenBAREntryAction_waitMsg;

	/**
	 * The suffixes 0 to 3 are simply part of the key names, and nothing in this class records what
	 * each text says. Check the properties file before reusing one of these fields somewhere else.
	 */
	public static String AbstractSigningPreferencePage_0;
	public static String AbstractSigningPreferencePage_1;
	public static String AbstractSigningPreferencePage_2;
	public static String AbstractSigningPreferencePage_3;
	/**
	 * A dialog's title and its message are separate keys, so changing or translating one leaves
	 * the other as it was.
	 */
	public static String AbstractSigningPreferencePage_Remove_Token_Dialog_Title;
	public static String AbstractSigningPreferencePage_Remove_BBIDToken_Dialog_Message;
	public static String AbstractSigningPreferencePage_AreYouSure;
	public static String AbstractSigningPreferencePage_Create;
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
	 * If a translated file lacks one of these keys, the loader takes it from a less specific file,
	 * ending at the default messages.properties. Only that default file needs to hold every key.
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

	/**
	 * A prefix with a single key still needs its own field. There is no grouping object here; each
	 * key stands alone.
	 */
	public static String BaseTargetsPreferencePage_sdkLink;
	
	/**
	 * Labels that look alike under different prefixes are separate keys. Changing
	 * CreateDebugTokenDialog_browse leaves BBTPackagingTabBlock_browse and the other browse labels
	 * untouched.
	 */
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
	
	/**
	 * Every field is a plain String, used exactly as the properties file gives it. This class does
	 * no formatting or argument substitution on any value.
	 */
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
	
	/**
	 * A key that appears in the properties file but has no field here is simply left unused.
	 * Removing a field therefore never fails at load time, though its key stays behind in the
	 * file.
	 */
	public static String CreatePasswordDialog_ConfirmCSKPassword;
	public static String CreatePasswordDialog_CSKPassword;
	public static String CreatePasswordDialog_Password6Chars;
	public static String CreatePasswordDialog_PasswordsDoNotMatch;
	public static String CreatePasswordDialog_ProvidePassword;
	public static String CreatePasswordDialog_RequiredCSKPassword;
	public static String CreatePasswordDialog_RequiredCSKPasswordConfirmation;
	public static String CreatePasswordDialog_SavePassword;
	public static String CreatePasswordDialog_Title;

	/**
	 * Static initialization runs once, under the JVM's class initialization lock, and finishes
	 * before any thread can read a static field. These values can therefore be read from UI or
	 * background threads with no extra locking.
	 */
	public static String DebugTokenDetailsDialog_author;
	public static String DebugTokenDetailsDialog_authorID;
	public static String DebugTokenDetailsDialog_debugTokenDetails;
	public static String DebugTokenDetailsDialog_devicePINs;
	public static String DebugTokenDetailsDialog_expiryDate;
	public static String DebugTokenDetailsDialog_issueData;
	public static String DebugTokenDetailsDialog_systemActions;

	/**
	 * These fields are not compile-time constants, so the compiler cannot inline them into
	 * callers. Each read returns the value set at load time, and changing a text needs no
	 * recompilation of the code that reads it.
	 */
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
	/**
	 * This key is distinct from DebugTokensBlock_renewing two lines above. Each of the two fields
	 * needs its own entry, spelled exactly as declared here.
	 */
	public static String DebugTokensBlock_rewewing;
	public static String DebugTokensBlock_unableToRenew;
	public static String DebugTokensBlock_upload;
	public static String DebugTokensBlock_uploadAfterImportQuestion;
	public static String DebugTokensBlock_uploadingDebugtoken;
	public static String DebugTokensBlock_uploadQuestionTitle;
	public static String DebugTokensBlock_uploadExpQuestionTitle;
	public static String DebugTokensBlock_VerifyingDebugTokenUploadMode;
	
	/**
	 * No per-dialog copy exists. Every reader of PasswordDialog_Title gets the same shared String
	 * object held by this static field.
	 */
	public static String PasswordDialog_Password;
	public static String PasswordDialog_SavePassword;
	public static String PasswordDialog_Title;
	
	/**
	 * PasswordsWindow_, PasswordsDialog_ and PasswordDialog_ are distinct prefixes. Since keys are
	 * matched in full, a field under one prefix never takes text from a similar key under another.
	 */
	public static String PasswordsWindow_Title;
	public static String PasswordsDialog_KeystorePassword;
	public static String PasswordsDialog_CSKPassword;
	public static String PasswordsDialog_InClearPassword;
	public static String PasswordsDialog_SavePassword;
	public static String PasswordsDialog_Title;
	
	/**
	 * Keys reach the program only through these fields; no key-to-text map is kept at run time.
	 * Looking up a message by a name built at run time would need reflection on this class.
	 */
	public static String PromptSigningCredentialsProvider_EnterCSKPassword;
	public static String PromptSigningCredentialsProvider_EnterKeystorePassword;
	public static String PromptSigningCredentialsProvider_EnterPasswords;
	
	/**
	 * Removing a field here stops compilation of every class that still reads it. Compiling after
	 * a removal shows where a key is still in use.
	 */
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
	
	public static String SigningBlock_BBIDCompleteStatus;
	public static String SigningBlock_BBIDTokenError;
	public static String SigningBlock_BBIDTokenRegistrationDetailedMessage;
	public static String SigningBlock_NotYetRegistered;
	public static String SigningBlock_obtainBBIDTokenForSigning;
	public static String SigningBlock_BBIDTokenRemoveDetailedMessage;
	public static String SigningBlock_BBIDTokenRemoveLink;
	
	/**
	 * Properties drops leading whitespace from a value but keeps trailing whitespace. A label that
	 * must begin with a space needs an escaped space in the file, and a stray space at the end of
	 * a line becomes part of the text.
	 */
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
	public static String SigningPreferencePage_unableToCreateRequiredDirectory;
	public static String SigningPreferencePage_unregisterButton;
	
	/**
	 * More SigningUIUtils_ keys appear near the end of the class. Splitting one prefix across
	 * several blocks has no effect on loading, because each field is matched by name alone.
	 */
	public static String SigningUIUtils_alreadyCreated;
	public static String SigningUIUtils_import_badPINMatches;
	public static String SigningUIUtils_badPINMatch;
	public static String SigningUIUtils_badPINMatchTryAgain;
	public static String SigningUIUtils_expired;
	public static String SigningUIUtils_expiredTryAgain;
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
	public static String SigningUIUtils_importDebugTokenTitle;
	public static String SigningUIUtils_importingAndUploading;
	public static String SigningUIUtils_importingAndUploadingFailedTryAgain;
	public static String SigningUIUtils_invalidDebugTokenForTargets;
	public static String SigningUIUtils_registrationSuccessful;
	public static String SigningUIUtils_scanningExistingDebugTokens;
	public static String SigningUIUtils_setUploadDevMode;
	public static String SigningUIUtils_setUploadMode;
	public static String SigningUIUtils_theDebugToken;
	public static String SigningUIUtils_tryGain;
	public static String SigningUIUtils_uploadDebugToken;
	public static String SigningUIUtils_uploadingDebugToken;
	public static String SigningUIUtils_useExisting;
	public static String SigningUIUtils_SetupCodeSigning;
	public static String SigningUIUtils_SetupCodeSigning_Description;
	
	/**
	 * As with every group, each of these three fields must have a matching entry, or it shows the
	 * placeholder text for a missing key.
	 */
	public static String UploadToDeviceDebugTokenDialog_atLeastOneDevice;
	public static String UploadToDeviceDebugTokenDialog_specifyDevices;
	public static String UploadToDeviceDebugTokenDialog_uploadDebugTokenToDevices;

	public static String VerifyDebugTokenOnAppInstallBlock_verifyDeviceDebugTokenButtonLabel;
	
	//Device Deployment
	public static String AbstractDeploymentSetupPage_errorLaunchingBrowser;

	/**
	 * These DeviceSetupPage_ keys are declared apart from the larger DeviceSetupPage_ block
	 * further down. Declaring the same field name twice would not compile, so each key appears
	 * exactly once across the two blocks.
	 */
	public static String DeviceSetupPage_testConnectionFailed;
	public static String DeviceSetupPage_ipAddressLabel;
	public static String DeviceSetupPage_passwordLabel;
	
	/**
	 * If the properties file lists the same key twice, the later line wins, because Properties
	 * keeps the last value it reads. A duplicate key there raises no error and can hide an edit
	 * made to the earlier line.
	 */
	public static String DebugTokenPage_browse;
	public static String DebugTokenPage_createDisabledInfo;
	public static String DebugTokenPage_createMessage;
	public static String DebugTokenPage_createOption;
	public static String DebugTokenPage_createSuccessMessage;
	public static String DebugTokenPage_debugToken;
	public static String DebugTokenPage_debugTokenDoesNotExist;
	public static String DebugTokenPage_debugTokenIsADirectory;
	public static String DebugTokenPage_description;
	public static String DebugTokenPage_importMessage;
	public static String DebugTokenPage_importOption;
	public static String DebugTokenPage_importSuccessMessage;
	public static String DebugTokenPage_skipMessage;
	public static String DebugTokenPage_skipOption;
	public static String DebugTokenPage_skippedMessage;
	public static String DebugTokenPage_specifyDebugToken;
	public static String DebugTokenPage_title;
	public static String DebugTokenPage_validDebugTokensSkipOption;
	public static String DebugTokenPage_warningNoDeviceSelected;
	
	/**
	 * The show and hide labels are separate keys, so both must be changed together when the
	 * wording of that toggle changes.
	 */
	public static String DeploymentSetupDeveloperCertificatePage_author;
	public static String DeploymentSetupDeveloperCertificatePage_authorRequired;
	public static String DeploymentSetupDeveloperCertificatePage_authorTooltip;
	public static String DeploymentSetupDeveloperCertificatePage_browse;
	public static String DeploymentSetupDeveloperCertificatePage_confirmationPasswordRequired;
	public static String DeploymentSetupDeveloperCertificatePage_confirmPassword;
	public static String DeploymentSetupDeveloperCertificatePage_description;
	public static String DeploymentSetupDeveloperCertificatePage_developerCertificate;
	public static String DeploymentSetupDeveloperCertificatePage_existingCertificate;
	public static String DeploymentSetupDeveloperCertificatePage_hideAdvanced;
	public static String DeploymentSetupDeveloperCertificatePage_certificateDoesNotExist;
	public static String DeploymentSetupDeveloperCertificatePage_certRequired;
	public static String DeploymentSetupDeveloperCertificatePage_createCertificateSuccess;
	public static String DeploymentSetupDeveloperCertificatePage_createMessage;
	public static String DeploymentSetupDeveloperCertificatePage_creatingDeveloperCertificate;
	public static String DeploymentSetupDeveloperCertificatePage_importCertificateSuccess;
	public static String DeploymentSetupDeveloperCertificatePage_importingDeveloperCertificate;
	public static String DeploymentSetupDeveloperCertificatePage_importMessage;
	public static String DeploymentSetupDeveloperCertificatePage_locationRequired;
	public static String DeploymentSetupDeveloperCertificatePage_newCertificate;
	public static String DeploymentSetupDeveloperCertificatePage_password;
	public static String DeploymentSetupDeveloperCertificatePage_passwordInfo;
	public static String DeploymentSetupDeveloperCertificatePage_passwordRequired;
	public static String DeploymentSetupDeveloperCertificatePage_path;
	public static String DeploymentSetupDeveloperCertificatePage_showAdvanced;
	public static String DeploymentSetupDeveloperCertificatePage_title;
	
	public static String DeploymentSetupDeviceTypePage_simulatorDesc;
	public static String DeploymentSetupDeviceTypePage_simulatorTitle;
	public static String DeploymentSetupDeviceTypePage_usbDesc;
	public static String DeploymentSetupDeviceTypePage_usbTitle;
	public static String DeploymentSetupDeviceTypePage_wifiDesc;
	public static String DeploymentSetupDeviceTypePage_wifiTitle;
	public static String DeploymentSetupDeviceTypePage_configured;
	public static String DeploymentSetupDeviceTypePage_autoDetected;
	
	/**
	 * A long value can span several physical lines in the properties file by ending each line with
	 * a backslash. Properties joins these lines and drops the leading whitespace of each
	 * continuation line.
	 */
	public static String DeploymentSetupSigningCompletedPage_completeMessage;
	public static String DeploymentSetupSigningCompletedPage_description;
	public static String DeploymentSetupSigningCompletedPage_title;
	
	/**
	 * Lines that start with # or ! are comments in the properties file. Commenting out a key there
	 * has the same effect as deleting it, and this field then gets the placeholder text.
	 */
	public static String DeploymentSetupSigningExportPage_backupMessage;
	public static String DeploymentSetupSigningExportPage_backupOption;
	public static String DeploymentSetupSigningExportPage_backupSuccessMessage;
	public static String DeploymentSetupSigningExportPage_browse;
	public static String DeploymentSetupSigningExportPage_description;
	public static String DeploymentSetupSigningExportPage_exportFileExistsWarning;
	public static String DeploymentSetupSigningExportPage_exportLocation;
	public static String DeploymentSetupSigningExportPage_skipMessage;
	public static String DeploymentSetupSigningExportPage_skipOption;
	public static String DeploymentSetupSigningExportPage_skippedMessage;
	public static String DeploymentSetupSigningExportPage_specifyExportLocation;
	public static String DeploymentSetupSigningExportPage_title;

	/**
	 * Each key in this group is independent of the DeploymentSetupSigningRegistrationPage_ keys
	 * that follow. Rewording the intro page's import texts does not change the registration page.
	 */
	public static String DeploymentSetupSigningIntroPage_browse;
	public static String DeploymentSetupSigningIntroPage_description;
	public static String DeploymentSetupSigningIntroPage_import;
	public static String DeploymentSetupSigningIntroPage_importFileDlgText;
	public static String DeploymentSetupSigningIntroPage_importMessage;
	public static String DeploymentSetupSigningIntroPage_notRegistered;
	public static String DeploymentSetupSigningIntroPage_registerLater;
	public static String DeploymentSetupSigningIntroPage_registerMessage;
	public static String DeploymentSetupSigningIntroPage_registrationFile;
	public static String DeploymentSetupSigningIntroPage_registrationFileNotFound;
	public static String DeploymentSetupSigningIntroPage_skipMessage;
	public static String DeploymentSetupSigningIntroPage_skippedMessage;
	public static String DeploymentSetupSigningIntroPage_successImportMessage;
	public static String DeploymentSetupSigningIntroPage_title;

	public static String DeploymentSetupSigningRegistrationPage_automaticallyGenerateDevCert;
	public static String DeploymentSetupSigningRegistrationPage_browse;
	public static String DeploymentSetupSigningRegistrationPage_confirmPassword;
	public static String DeploymentSetupSigningRegistrationPage_csjPin;
	public static String DeploymentSetupSigningRegistrationPage_debugTokenCsjPath;
	public static String DeploymentSetupSigningRegistrationPage_description;
	public static String DeploymentSetupSigningRegistrationPage_password;
	public static String DeploymentSetupSigningRegistrationPage_pbdtFileDlgText;
	public static String DeploymentSetupSigningRegistrationPage_pinTooltip;
	public static String DeploymentSetupSigningRegistrationPage_rdkCsjPath;
	public static String DeploymentSetupSigningRegistrationPage_rdkFileDlgText;
	public static String DeploymentSetupSigningRegistrationPage_registeringWithRIM;
	public static String DeploymentSetupSigningRegistrationPage_registerMessage;
	public static String DeploymentSetupSigningRegistrationPage_registrationSuccessful;
	public static String DeploymentSetupSigningRegistrationPage_savePassword;
	public static String DeploymentSetupSigningRegistrationPage_title;
	public static String DeploymentSetupSigningRegistrationPage_FileIsNotPBDTCSJ;
	public static String DeploymentSetupSigningRegistrationPage_FileIsNotRDKCSJ;
	public static String DeploymentSetupSigningRegistrationPage_FileRequired;
	public static String DeploymentSetupSigningRegistrationPage_noDebugTokenCSJSpecified;
	public static String DeploymentSetupSigningRegistrationPage_PinRequired;
	public static String DeploymentSetupSigningRegistrationPage_Password6Chars;
	public static String DeploymentSetupSigningRegistrationPage_PasswordsDoNotMatch;
	public static String DeploymentSetupSigningRegistrationPage_RequiredCSKPassword;
	public static String DeploymentSetupSigningRegistrationPage_RequiredCSKPasswordConfirmation;

	/**
	 * Download addresses and product names are kept as message values instead of string literals.
	 * They can be changed or localized in the properties file without touching any code.
	 */
	public static String DeploymentSetupSimulatorPage_simulatorDownloadUrl;
	public static String DeploymentSetupSimulatorPage_vmwarePlayerName;
	public static String DeploymentSetupSimulatorPage_vmwarePlayerUrl;
	public static String DeploymentSetupSimulatorPage_vmwareFusionName;
	public static String DeploymentSetupSimulatorPage_vmwareFusionUrl;
	public static String DeploymentSetupSimulatorPage_detailedDescriptionSupportedOS;
	public static String DeploymentSetupSimulatorPage_detailedDescriptionUnsupportedOS;

	/**
	 * DeploymentSetupSummaryPage_appWorldUrl, like the simulator page entries above, takes its
	 * value from the bundle, so each locale file may give its own value or fall back to the
	 * default.
	 */
	public static String DeploymentSetupSummaryPage_advancedOptions;
	public static String DeploymentSetupSummaryPage_deviceListDescription;
	public static String DeploymentSetupSummaryPage_exportLocation;
	public static String DeploymentSetupSummaryPage_message;
	public static String DeploymentSetupSummaryPage_reRunInstructions;
	public static String DeploymentSetupSummaryPage_setupComplete;
	public static String DeploymentSetupSummaryPage_signingPreferencePageLink;
	public static String DeploymentSetupSummaryPage_appWorldUrl;
	public static String DeploymentSetupSummaryPage_signingRegistrationImport;
	public static String DeploymentSetupSummaryPage_signingRegistrationExisting;
	public static String DeploymentSetupSummaryPage_signingRegistrationComplete;
	public static String DeploymentSetupSummaryPage_simOnlyNoRegister;
	public static String DeploymentSetupSummaryPage_summary;
	public static String DeploymentSetupSummaryPage_targetConfigurationPreferencePageLink;

	/**
	 * The wizard's group labels are separate keys from the IntroPage_ texts below, even where the
	 * same step is described. Both groups need editing for a consistent rename of a step.
	 */
	public static String DeploymentSetupWizard_confirmDialogMessage;
	public static String DeploymentSetupWizard_confirmDoNotOpen;
	public static String DeploymentSetupWizard_groupDebugTokens;
	public static String DeploymentSetupWizard_groupDeviceSetup;
	public static String DeploymentSetupWizard_groupIntro;
	public static String DeploymentSetupWizard_groupSigningRegistration;
	public static String DeploymentSetupWizard_groupSummary;
	public static String DeploymentSetupWizard_windowTitle;

	/**
	 * These keys extend the DeviceSetupPage_ fields declared earlier. A new key for that prefix
	 * may go in either block.
	 */
	public static String DeviceSetupPage_autoDetectionFailed;
	public static String DeviceSetupPage_autoDiscoverDevices;
	public static String DeviceSetupPage_completeSetupMessage;
	public static String DeviceSetupPage_creatingSpecificTargetMessage;
	public static String DeviceSetupPage_creatingTargetMessage;
	public static String DeviceSetupPage_deviceError;
	public static String DeviceSetupPage_deviceSetupFailed;
	public static String DeviceSetupPage_deviceStatus;
	public static String DeviceSetupPage_devModeInfo;
	public static String DeviceSetupPage_enableDevModeInfo;
	public static String DeviceSetupPage_findIpInfo;
	public static String DeviceSetupPage_ipAddressRequiredMessage;
	public static String DeviceSetupPage_join;
	public static String DeviceSetupPage_passwordRequiredMessage;
	public static String DeviceSetupPage_selectDevicesMessage;
	public static String DeviceSetupPage_setupSuccessMessage;
	public static String DeviceSetupPage_skippedMessage;
	public static String DeviceSetupPage_targetCreateFailed;
	public static String DeviceSetupPage_testingConnectionMessage;
	public static String DeviceSetupPage_title;
	public static String DeviceSetupPage_updatingSpecificTargetMessage;
	public static String DeviceSetupPage_usbHelpToolTip;
	public static String DeviceSetupPage_wifiHelpToolTip;

	/**
	 * Keys of the form X_title and X_description are just two distinct names. The loader puts no
	 * meaning on such suffixes.
	 */
	public static String IntroPage_description;
	public static String IntroPage_debugTokens;
	public static String IntroPage_debugTokensDesc;
	public static String IntroPage_deviceSetup;
	public static String IntroPage_deviceSetupDesc;
	public static String IntroPage_signingRegistration;
	public static String IntroPage_signingRegistrationDesc;
	public static String IntroPage_skipInfo;
	public static String IntroPage_title;

	/**
	 * StatusBlock_ and StatusManagedWizardPage_ are different prefixes placed together. A key's
	 * location in this class says nothing about where it is used.
	 */
	public static String StatusBlock_details;
	public static String StatusManagedWizardPage_namedStatusMessage;

	/**
	 * Each option label is its own key. Adding another option means adding both a field here and a
	 * line in every properties file that should translate it.
	 */
	public static String DebugTokenNotFoundDialog_createNewOption;
	public static String DebugTokenNotFoundDialog_importOption;
	public static String DebugTokenNotFoundDialog_proceedAnywaysOption;
	
	public static String TargetCheckboxSelectionBlock_configureDevices;
	
	/**
	 * The values of these fields are fixed for the life of the class once it is initialized. Any
	 * text that depends on device data must be built by combining values at run time, because a
	 * field cannot hold more than one value.
	 */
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
	
	/**
	 * TargetDetectionDialog_ keys cover three similar selection prompts. They are separate fields,
	 * so each can be worded for its own case without affecting the others.
	 */
	public static String TargetDetectionDialog_device;
	public static String TargetDetectionDialog_devicesAreBeingDiscovered;
	public static String TargetDetectionDialog_deviceType;
	public static String TargetDetectionDialog_ipAddress;
	public static String TargetDetectionDialog_noneFound;
	public static String TargetDetectionDialog_refresh;
	public static String TargetDetectionDialog_selectDevice;
	public static String TargetDetectionDialog_selectDeviceSimulator;
	public static String TargetDetectionDialog_selectSimulator;
	public static String TargetDetectionDialog_title;
	
	public static String TargetSelectionBlock_hostname;
	public static String TargetSelectionBlock_name;
	public static String TargetSelectionBlock_type;
	
	/**
	 * The values come from the bundle in the same way as all the others, so the login dialog's
	 * labels follow the workbench locale chosen at startup.
	 */
	public static String QNXTargetLoginDialog_login;
	public static String QNXTargetLoginDialog_password;
	public static String QNXTargetLoginDialog_provideCredentials;
	public static String QNXTargetLoginDialog_savePassword;
	
	/**
	 * These SigningUIUtils_ keys belong to the same prefix as the block above. Declaring them
	 * apart changes nothing at load time.
	 */
	public static String SigningUIUtils_needToRegisterInstructions;
	public static String SigningUIUtils_noDebugTokenForDevice;
	public static String SigningUIUtils_noDebugTokenForDeviceCreateOneQuestion;
	public static String SigningUIUtils_notRegistered;
	
	/**
	 * BaseTargetManager_storageError sits among the BaseTargetDialog_ keys. Its prefix differs
	 * from theirs, yet it loads the same way, by its full name.
	 */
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
	
	/**
	 * BaseTargetsBlock_default and BaseTargetsBlock_defaultInBrackets are separate keys. If the
	 * two texts should stay consistent, both lines in the properties file must be changed
	 * together.
	 */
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
	
	
	/**
	 * These mixed prefixes each stand alone. Moving any of them into its own prefix's block would
	 * change nothing at load time.
	 */
	public static String SigningUIUtils_needToRegisterLink;
	public static String SimulatorLauncher_launchFailure;
	public static String SimulatorLauncher_simulatorNotFound;
	public static String TargetDetectionUIUtil_autoDiscoveryInfo;
	public static String TargetDetectionUIUtil_join;
	public static String TargetDetectionUIUtil_joinAnd;
	public static String SetupWizardUtil_configureSDK;
	public static String SetupWizardUtil_sdkError_message;
	public static String SetupWizardUtil_sdkError_title;
	public static String SetupWizardUtil_unableToCreateRequiredDirectory_message;
	public static String SetupWizardUtil_unableToCreateRequiredDirectory_title;
	
	/**
	 * This is the last group before the static initializer. By the time NLS.initializeMessages
	 * runs in that block, all the fields declared above are there for it to fill.
	 */
	public static String CodeSigningBlock_bbidDownloadedSuccessfully;
	public static String CodeSigningBlock_bbidDownloadFailed;
	public static String CodeSigningBlock_Backup_File;
	public static String CodeSigningBlock_Complete_Using_Signing_Keys;
	public static String CodeSigningBlock_Donot_Have_Signing_Keys;
	public static String CodeSigningBlock_Error_Importing_Signing_Keys;
	public static String CodeSigningBlock_Import_Signing_Keys;
	public static String CodeSigningBlock_Import_Signing_Keys_Hint;
	public static String CodeSigningBlock_Must_Specify_Backup_File_Path;
	public static String CodeSigningBlock_Select_Backup_Zip;
	public static String CodeSigningBlock_Specified_File_Not_Exists;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private so the class is never instantiated. NLS works only with the
	 * static fields, and there is nothing for an instance to hold.
	 */
	private Messages() {
	}
}
