/*
 * Holds the localized texts used by the signing code. NLS.initializeMessages fills each public
 * static String field when the class loads, taking the value from the bundle named by BUNDLE_NAME
 * and matching keys to field names. To add a message, add a field here and an entry with the same
 * key in that bundle. A field with no matching key does not get a translated text.
 */
package com.alrarix.tools.bbt.core.signing;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package, given without its file extension.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.signing.messages"; //$NON-NLS-1$

	/**
	 * Never instantiated; the class only holds static fields.
	 */
	private Messages() {
	}

	/**
	 * Field names are the bundle keys, so renaming a field also requires renaming its key in the
	 * properties file.
	 */
	public static String BarSigner_CertLoadingError;
	public static String BarSigner_CertDoesNotExist;
	public static String BarSigner_UnableToReadCert;

	public static String BarSigner_unableToDetermineDebugTokenAuthorID;
	public static String BarSigner_unableToDetermineDebugTokenContents;
	public static String BarSigner_unableToDetermineDebugTokenAuthor;
	public static String BarSigner_unableToDetermineExpiry;
	public static String BarSigner_unableToParseExpiry;
	public static String BarSigner_unableToDetermineIssue;
	public static String BarSigner_unableToParseIssue;
	public static String BarSigner_CertIsExpired;
	public static String BarSigner_CertIsNotValidYet;

	public static String BarSigner_unableToDeterminePins;
	public static String BarSigner_unableToParsePINs;

	public static String BarSigner_ToolsPathIsNotSet;
	public static String BarSigner_ToolsPathDoesNotExist;
	public static String BarSigner_NoKeysStorePassword;
	public static String BarSigner_NoCskPasswordIsProvided;
	public static String BarSigner_SignerToolDoesNotExist;
	public static String BarSigner_KeyToolDoesNotExist;

	public static String BarSigner_CannotCreateApplicationDataDirectory;

	public static String NoDevCertExistsForSigning;
	public static String NoRimKeyExistsForSigning;
	public static String TheRimKeysIsNotRegistered;

	public static String IDebugTokenManager_unableToDetermineCredentials;
	public static String IDebugTokenManager_errorUploadingDebugTokens;
	public static String IDebugTokenManager_uploadingDebugTokens;
	public static String IDebugTokenManager_uploadingDebugTokenTo;

	public static String BarSignerTool_unableToLocateSigningKeyRestore;
	public static String BarSignerTool_unableToLocateBarsignerCSK;
	public static String BarSignerTool_unableToLoadSigningKeyRestore;
	public static String BarSignerTool_unableToLocateBarsignerDB;
	public static String BarSignerTool_unableToLocateDeveloperCertificate;
	public static String BarSignerTool_unableToDetermineCompanyNameFromRegistration;
	public static String BarSignerTool_defaultDevCertAlreadyExists;
	public static String BarSignerTool_fileAlreadyExists;
	public static String BarSignerTool_missingFileInRestoreZIP;
	public static String BarSignerTool_unableToBackup;
	public static String BarSignerTool_unableToSaveDevCertPreferences;
	public static String BarSignerTool_backupProgressDescription;
	public static String BarSignerTool_backupFileDescription;
	public static String BarSignerTool_restoringProgressDescription;
	public static String BarSignerTool_restoringFileDescription;

	static {
		// Runs once, the first time any field is read through the class, so every field is
		// assigned before callers see it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
