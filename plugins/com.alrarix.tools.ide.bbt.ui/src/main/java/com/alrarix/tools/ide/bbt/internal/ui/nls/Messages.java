/*
 * Holds the plugin's translatable UI strings. The static initializer has Eclipse's NLS load the
 * bundle named by BUNDLE_NAME and assign each public static String field the value whose key
 * matches the field name. Callers read the fields directly, for example
 * Messages.APIBaselineSelector_API_Level when labelling the API level group. The fields are filled
 * once, when the class is first loaded, and are plain mutable statics after that.
 */
package com.alrarix.tools.ide.bbt.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved the way ResourceBundle does, so it maps to a
	 * messages properties file in this package plus any locale variants next to it.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.internal.ui.nls.messages";

	// Global options API level
	public static String APIBaselinePreferencePage_API_Level;

	/**
	 * Each field name is also its lookup key. Renaming a field without renaming the key in the
	 * properties file leaves that field without its text.
	 */
	public static String APIBaselinePreferencePage_Global_API_Apply_To_Projects_With_Global_Option;

	public static String APIBaselineSelector_API_Level;
	public static String APILevelBBTSectionPart_API_Level ;

	public static String APIBaselineSelector_InstallButton ;

	public static String APIBaselineSelector_NoAPILevelFound;

	public static String APIBaselineSelector_SelectionRequired;

	public static String APILevelBBTSectionPart_Platform_Vers;

	public static String APILevelBBTSectionPart_Set_Platform_Version;

	public static String APILevelBBTSectionPart_Use_Project_Settings_API_Level;

	public static String APIBaselinePropertyPage_API_Level_Changed_Clean_Build_Recommended;

	public static String APIBaselinePropertyPage_API_Level;

	public static String APIBaselinePropertyPage_Cleaning_Project_For_New_API_Level;

	public static String APIBaselineSelectionBlock_Get_More;

	public static String APIBaselineSelectionBlock_Supports_Following_Device;

	public static String APIBaselineSelectionBlock_No_Supported_device_Info_Found;

	public static String APIBaselineSelectionBlock_Set_API_Level_Supported_By_Your_App;

	public static String APIBaselineSelectionBlock_Configure_Project_Using_Global_API_Level;

	/**
	 * The CodeSigningBlock and WorkflowUtils strings below follow the same rule: the prefix names
	 * the UI class that uses the string, and the full name must match a key in the bundle.
	 */
	public static String CodeSigningBlock_bbidDownloadedSuccessfully;

	public static String CodeSigningBlock_bbidDownloadFailed;

	public static String CodeSigningBlock_Complete_Using_Signing_Keys;

	public static String CodeSigningBlock_Import_Signing_Keys;

	public static String CodeSigningBlock_Select_Backup_Zip;

	public static String CodeSigningBlock_Import_Signing_Keys_Hint;

	public static String CodeSigningBlock_Specified_File_Not_Exists;

	public static String CodeSigningBlock_Must_Specify_Backup_File_Path;

	public static String CodeSigningBlock_Backup_File;

	public static String CodeSigningBlock_Error_Importing_Signing_Keys;

	public static String CodeSigningBlock_Donot_Have_Signing_Keys;

	public static String WorkflowUtils_importing;

	public static String WorkflowUtils_errorImporting;

	public static String WorkflowUtils_uploadingDebugToken;

	public static String WorkflowUtils_errorImportingAndUploading;

	public static String WorkflowUtils_creatingDebugToken;

	public static String WorkflowUtils_importDebugTokenTitle;

	public static String WorkflowUtils_creatingAndUploading;

    public static String WorkflowUtils_determiningDevicePIN;

    public static String WorkflowUtils_errorCreatingAndUploading;

    public static String WorkflowUtils_badPINMatchTryAgain;

    public static String WorkflowUtils_expiredTryAgain;

    public static String WorkflowUtils_SetupCodeSigning;

    public static String WorkflowUtils_SetupCodeSigning_Description;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; every string is reached through the static
	 * fields.
	 */
	private Messages() {
	}

}
