/*
 * Holds the setup wizard's localized strings as public static fields that Eclipse NLS fills in
 * once, when the class is first initialized. Each field gets the entry of the messages bundle
 * whose key is exactly the field's name, so renaming a field means renaming its key as well. Other
 * classes read the fields directly; StatusBlock, for example, wraps StatusBlock_details in its
 * link anchor.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package; NLS picks the locale-specific variant.
	 * The NON-NLS marker keeps the string-externalization check from flagging this literal.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.ui.setupwizard.messages"; //$NON-NLS-1$

	/**
	 * The fields must stay public, static and non-final, because NLS assigns them through
	 * reflection during initialization.
	 */
	public static String AbstractDeploymentSetupPage_description;

	public static String AbstractDeploymentSetupPage_errorLaunchingBrowser;

	public static String AbstractDeviceConfigurationPage_createDebugToken;

	public static String AbstractDeviceConfigurationPage_determiningDevicePIN;

	public static String AbstractDeviceConfigurationPage_devicePINs;

	public static String AbstractDeviceConfigurationPage_failedToDetermineDevicePIN;

	public static String AbstractDeviceConfigurationPage_importDebugToken;

	/**
	 * Keys are matched with case, so an entry must repeat each field name exactly as spelled here.
	 */
	public static String AbstractDevicePage_testConnectionFailed;

	public static String AbstractDevicePage_testConnectionSuccess;

	public static String AbstractDevicePage_ipAddressLabel;

	public static String AbstractDevicePage_ipAddressRequired;

	public static String AbstractDevicePage_passwordLabel;

	public static String AbstractDevicePage_passwordRequired;

	public static String AbstractDevicePage_testConnection;

	public static String AbstractDevicePage_testConnectionTaskName;

	/**
	 * Fields are named with the prefix of the class they serve, followed by an underscore and a
	 * short key; the Page_key form keeps each class's strings together in the bundle.
	 */
	public static String DeploymentSetupCorporateDeveloperDebugTokenPage_copyPINs;

	public static String DeploymentSetupCorporateDeveloperDebugTokenPage_description;

	public static String DeploymentSetupCorporateDeveloperDebugTokenPage_title;

	public static String DeploymentSetupCorporateLeadDebugTokenPage_add;

	public static String DeploymentSetupCorporateLeadDebugTokenPage_createDebugToken;

	public static String DeploymentSetupCorporateLeadDebugTokenPage_description;

	public static String DeploymentSetupCorporateLeadDebugTokenPage_remove;

	public static String DeploymentSetupCorporateLeadDebugTokenPage_title;

	/**
	 * If an entry is missing from the bundle, NLS puts a placeholder text into the field and logs
	 * a warning; it does not throw an exception.
	 */
	public static String DeploymentSetupDeveloperCertificatePage_author;

	public static String DeploymentSetupDeveloperCertificatePage_authorRequired;

	public static String DeploymentSetupDeveloperCertificatePage_authorTooltip;

	public static String DeploymentSetupDeveloperCertificatePage_browse;

	public static String DeploymentSetupDeveloperCertificatePage_confirmationPasswordRequired;

	public static String DeploymentSetupDeveloperCertificatePage_confirmPassword;

	public static String DeploymentSetupDeveloperCertificatePage_description;

	public static String DeploymentSetupDeveloperCertificatePage_existingCertificate;

	public static String DeploymentSetupDeveloperCertificatePage_hideAdvanced;

	public static String DeploymentSetupDeveloperCertificatePage_certRequired;

	public static String DeploymentSetupDeveloperCertificatePage_create;

	public static String DeploymentSetupDeveloperCertificatePage_createCertificateFailed;

	public static String DeploymentSetupDeveloperCertificatePage_createCertificateSuccess;

	public static String DeploymentSetupDeveloperCertificatePage_creatingDeveloperCertificate;

	public static String DeploymentSetupDeveloperCertificatePage_import;

	public static String DeploymentSetupDeveloperCertificatePage_importCertificateSuccess;

	public static String DeploymentSetupDeveloperCertificatePage_importingDeveloperCertificate;

	public static String DeploymentSetupDeveloperCertificatePage_locationRequired;

	public static String DeploymentSetupDeveloperCertificatePage_newCertificate;

	public static String DeploymentSetupDeveloperCertificatePage_password;

	public static String DeploymentSetupDeveloperCertificatePage_passwordInfo;

	public static String DeploymentSetupDeveloperCertificatePage_passwordRequired;

	public static String DeploymentSetupDeveloperCertificatePage_path;

	public static String DeploymentSetupDeveloperCertificatePage_showAdvanced;

	public static String DeploymentSetupDeveloperCertificatePage_title;

	/**
	 * Each field holds a single value from the bundle for the locale in effect when the class
	 * loads; changing locale later does not reload these fields.
	 */
	public static String DeploymentSetupDeveloperTypePage_corporateDeveloperDesc;

	public static String DeploymentSetupDeveloperTypePage_corporateDeveloperTitle;

	public static String DeploymentSetupDeveloperTypePage_corporateLeadDesc;

	public static String DeploymentSetupDeveloperTypePage_corporateLeadTitle;

	public static String DeploymentSetupDeveloperTypePage_header;

	public static String DeploymentSetupDeveloperTypePage_individualDeveloperDesc;

	public static String DeploymentSetupDeveloperTypePage_individualDeveloperTitle;

	public static String DeploymentSetupDeveloperTypePage_title;

	public static String DeploymentSetupDeviceTypePage_header;

	public static String DeploymentSetupDeviceTypePage_previousDeviceSetupInfo;

	public static String DeploymentSetupDeviceTypePage_simulatorDesc;

	public static String DeploymentSetupDeviceTypePage_simulatorTitle;

	public static String DeploymentSetupDeviceTypePage_title;

	public static String DeploymentSetupDeviceTypePage_usbDesc;

	public static String DeploymentSetupDeviceTypePage_usbTitle;

	public static String DeploymentSetupDeviceTypePage_wifiDesc;

	public static String DeploymentSetupDeviceTypePage_wifiTitle;

	public static String DeploymentSetupIndividualDeveloperDebugTokenPage_description;

	public static String DeploymentSetupIndividualDeveloperDebugTokenPage_title;

	public static String DeploymentSetupSigningExportPage_browse;

	public static String DeploymentSetupSigningExportPage_description;

	public static String DeploymentSetupSigningExportPage_exportLocation;

	public static String DeploymentSetupSigningExportPage_title;

	/**
	 * Texts that take values at run time are normally filled in with NLS.bind, which uses numbered
	 * placeholders in the bundle text.
	 */
	public static String DeploymentSetupSigningIntroPage_alreadyRegistered;

	public static String DeploymentSetupSigningIntroPage_browse;

	public static String DeploymentSetupSigningIntroPage_description;

	public static String DeploymentSetupSigningIntroPage_import;

	public static String DeploymentSetupSigningIntroPage_notRegistered;

	public static String DeploymentSetupSigningIntroPage_proceedButton;

	public static String DeploymentSetupSigningIntroPage_registerLater;

	public static String DeploymentSetupSigningIntroPage_registrationFile;

	public static String DeploymentSetupSigningIntroPage_registrationFileNotFound;

	public static String DeploymentSetupSigningIntroPage_replaceSigningKeysWarning;

	public static String DeploymentSetupSigningIntroPage_restoreSuccessful;

	public static String DeploymentSetupSigningIntroPage_title;

	public static String DeploymentSetupSigningIntroPage_wouldYoulikeToProceed;

	public static String DeploymentSetupSigningRegistrationPage_automaticallyGenerateDevCert;

	public static String DeploymentSetupSigningRegistrationPage_browse;

	public static String DeploymentSetupSigningRegistrationPage_confirmPassword;

	public static String DeploymentSetupSigningRegistrationPage_csjPin;

	public static String DeploymentSetupSigningRegistrationPage_debugTokenCsjPath;

	public static String DeploymentSetupSigningRegistrationPage_description;

	/**
	 * Several keys in this group begin their suffix with a capital letter, and those entries in
	 * the bundle must keep that exact capitalization.
	 */
	public static String DeploymentSetupSigningRegistrationPage_FileIsNotCSJ;

	public static String DeploymentSetupSigningRegistrationPage_FileRequired;

	public static String DeploymentSetupSigningRegistrationPage_noDebugTokenCSJSpecified;

	public static String DeploymentSetupSigningRegistrationPage_password;

	public static String DeploymentSetupSigningRegistrationPage_Password6Chars;

	public static String DeploymentSetupSigningRegistrationPage_PasswordsDoNotMatch;

	public static String DeploymentSetupSigningRegistrationPage_pinTooltip;

	public static String DeploymentSetupSigningRegistrationPage_PinRequired;

	public static String DeploymentSetupSigningRegistrationPage_rdkCsjPath;

	public static String DeploymentSetupSigningRegistrationPage_register;

	public static String DeploymentSetupSigningRegistrationPage_registeringWithRIM;

	public static String DeploymentSetupSigningRegistrationPage_registrationSuccessful;

	public static String DeploymentSetupSigningRegistrationPage_RequiredCSKPassword;

	public static String DeploymentSetupSigningRegistrationPage_RequiredCSKPasswordConfirmation;

	public static String DeploymentSetupSigningRegistrationPage_savePassword;

	public static String DeploymentSetupSigningRegistrationPage_title;

	/**
	 * Names are used as they stand; they are bundle keys and carry no other meaning in this class.
	 */
	public static String DeploymentSetupSimulatorPage_detailedDescriptionNoOS0;

	public static String DeploymentSetupSimulatorPage_detailedDescriptionSimLinux;

	public static String DeploymentSetupSimulatorPage_detailedDescriptionSimOSX;

	public static String DeploymentSetupSimulatorPage_detailedDescriptionSimWindows;

	public static String DeploymentSetupSimulatorPage_noPasswordSet;

	public static String DeploymentSetupSimulatorPage_title;

	/**
	 * A field with no matching code reference still gets its value loaded, because NLS fills every
	 * public static String field that has an entry.
	 */
	public static String DeploymentSetupSummaryPage_advancedOptions;

	public static String DeploymentSetupSummaryPage_corporateDevDoesntNeedToRegister;

	public static String DeploymentSetupSummaryPage_deviceListDescription;

	public static String DeploymentSetupSummaryPage_exportLocation;

	public static String DeploymentSetupSummaryPage_reRunInstructions;

	public static String DeploymentSetupSummaryPage_setupComplete;

	public static String DeploymentSetupSummaryPage_signingPreferencePageLink;

	public static String DeploymentSetupSummaryPage_signingRegistrationComplete;

	public static String DeploymentSetupSummaryPage_simOnlyNoRegister;

	public static String DeploymentSetupSummaryPage_summary;

	public static String DeploymentSetupSummaryPage_targetConfigurationPreferencePageLink;

	public static String DeploymentSetupUSBDevicePage_title;

	public static String DeploymentSetupUSBDevicePage_usbDetailedDescription;

	public static String DeploymentSetupWiFiDevicePage_title;

	public static String DeploymentSetupWiFiDevicePage_wifiDetailedDescription;

	/**
	 * Only the class name links a field to its callers; the compiler checks those references, but
	 * nothing checks that the bundle has an entry for each key.
	 */
	public static String DeploymentSetupWizard_creatingTarget;

	public static String DeploymentSetupWizard_creatingTargets;

	public static String DeploymentSetupWizard_windowTitle;

	public static String SigningPreferencePage_restoreFailedDlgTitle;

	/**
	 * StatusBlock puts this text inside an anchor of its Link, so the Link interprets any markup
	 * characters in a translation.
	 */
	public static String StatusBlock_details;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; every string is read through the static fields.
	 */
	private Messages() {
	}
}
