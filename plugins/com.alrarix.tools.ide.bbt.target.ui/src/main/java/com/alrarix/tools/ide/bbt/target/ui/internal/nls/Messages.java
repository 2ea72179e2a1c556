/*
 * Holds localized UI strings that NLS loads into public static fields from the messages bundle in
 * this package when the class is initialized. Each field name is a key in that properties file,
 * and the class is never instantiated.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Subclassing NLS lets initializeMessages assign the fields by reflection, so they stay non-final
 * and are read as plain static fields.
 */
public class Messages extends NLS {
	/**
	 * Resolves to messages.properties in this package, plus any locale variants such as
	 * messages_fr.properties that the standard bundle lookup finds.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.target.ui.internal.nls.messages"; //$NON-NLS-1$
	/**
	 * Every field below is set by matching its exact name to a key in the bundle. Renaming a field
	 * without renaming its key leaves the field with the NLS missing-message text instead of the
	 * real string.
	 */
	public static String DeviceSigningPage_bbidDownloadedSuccessfully;
	public static String DeviceSigningPage_bbidDownloadFailed;
	public static String DeviceSigningPage_bbidExtraHelp;
	/**
	 * Keys are grouped by the prefix before the first underscore; new entries follow the same
	 * pattern so their owner stays clear.
	 */
	public static String DeviceTab_Devices;
	public static String DeviceTab_Hello_Developer;
	public static String DeviceTab_Setup_Device_Hint_Below;
	public static String DeviceTab_Setup_New_Device;
	/**
	 * This is the largest group. Each entry still needs its own line in the properties file, or it
	 * gets the missing-message text.
	 */
	public static String NewDeviceWizardComposite_Backup_File;
	public static String NewDeviceWizardComposite_Browse;
	public static String NewDeviceWizardComposite_Cancel;
	public static String NewDeviceWizardComposite_Cannot_Connect;
	public static String NewDeviceWizardComposite_Complete_Using_Signing_Keys;
	public static String NewDeviceWizardComposite_Completed_Signing_Registration;
	public static String NewDeviceWizardComposite_Configuring_Signing;
	public static String NewDeviceWizardComposite_Confirm_Password;
	public static String NewDeviceWizardComposite_Confirmation_Not_Match_CSK_Password;
	public static String NewDeviceWizardComposite_Create_Debug_Token;
	public static String NewDeviceWizardComposite_CSJ_Not_Exist;
	public static String NewDeviceWizardComposite_CSJ_Not_Valid;
	public static String NewDeviceWizardComposite_Debug_Token;
	public static String NewDeviceWizardComposite_Debug_Tokens;
	public static String NewDeviceWizardComposite_Device_Loaded_With_Valid_Debug_Token;
	public static String NewDeviceWizardComposite_Donot_Have_Dev_Cert;
	public static String NewDeviceWizardComposite_Donot_Have_Signing_Keys;
	public static String NewDeviceWizardComposite_Enter_CSJ_Path;
	public static String NewDeviceWizardComposite_Enter_Password_To_Secure_Signing_Keys;
	public static String NewDeviceWizardComposite_Error_Importing_Signing_Keys;
	public static String NewDeviceWizardComposite_Error_Registering_Signing_Keys;
	/**
	 * This key differs from the one above only by its numeric suffix, so both must stay distinct
	 * keys in the bundle.
	 */
	public static String NewDeviceWizardComposite_Error_Registering_Signing_Keys_1;
	public static String NewDeviceWizardComposite_Finish;
	public static String NewDeviceWizardComposite_Import_Debug_Token;
	public static String NewDeviceWizardComposite_Import_Signing_Keys;
	public static String NewDeviceWizardComposite_Import_Signing_Keys_Hint;
	public static String NewDeviceWizardComposite_IP_Address;
	public static String NewDeviceWizardComposite_Must_Confirm_CSK_Password;
	public static String NewDeviceWizardComposite_Must_Specify_Backup_File_Path;
	public static String NewDeviceWizardComposite_Must_Specify_CSJ;
	public static String NewDeviceWizardComposite_Must_Specify_CSK_Password;
	public static String NewDeviceWizardComposite_Must_Specify_Debug_Token_Path;
	public static String NewDeviceWizardComposite_Must_Specify_IP;
	public static String NewDeviceWizardComposite_Must_Specify_Password;
	public static String NewDeviceWizardComposite_Must_Specify_PIN;
	public static String NewDeviceWizardComposite_Need_Token_To_Debug_On_Device;
	public static String NewDeviceWizardComposite_Need_Token_To_Run_On_Device;
	public static String NewDeviceWizardComposite_Next;
	public static String NewDeviceWizardComposite_Pair_Device;
	public static String NewDeviceWizardComposite_Pair_With_USB;
	public static String NewDeviceWizardComposite_Pair_With_WiFi;
	public static String NewDeviceWizardComposite_Pairing;
	public static String NewDeviceWizardComposite_Password;
	public static String NewDeviceWizardComposite_Pin_Hint;
	public static String NewDeviceWizardComposite_Please_Connect_New_Device;
	public static String NewDeviceWizardComposite_Previous;
	public static String NewDeviceWizardComposite_Require_Dev_Mode_On;
	public static String NewDeviceWizardComposite_Select_Backup_Zip;
	public static String NewDeviceWizardComposite_Select_CSJ;
	public static String NewDeviceWizardComposite_Select_Debug_Token;
	public static String NewDeviceWizardComposite_Setting_Up_Debug_Tokens;
	public static String NewDeviceWizardComposite_Signing;
	public static String NewDeviceWizardComposite_Signing_Keys;
	public static String NewDeviceWizardComposite_Specified_Debug_Token_Not_Exist;
	public static String NewDeviceWizardComposite_Specified_File_Not_Exists;
	/**
	 * Each field from here on follows the same rule: a new string needs both a field and a
	 * matching properties key, and removing one without the other leaves a mismatch.
	 */
	public static String ProjectContentProvider_Create_New_BB_Project;
	public static String ProjectContentProvider_No_Projects_Found;
	public static String ProjectGroupExtractor_Applications;
	public static String ProjectGroupExtractor_Libraries;
	public static String ProjectLabelProvider_No_Project_Selected;
	public static String QNXToolbar_Active_Device;
	public static String QNXToolbar_Active_Project;
	public static String RunActiveCommandHandler_Active_Project;
	public static String RunActiveCommandHandler_Cannot;
	public static String RunActiveCommandHandler_No_Active_Project_Selected;
	public static String RunActiveCommandHandler_Not_Exist_Or_Closed;
	public static String RunActiveCommandHandler_Select_Device_Or_Simulator;
	public static String RunActiveCommandHandler_Select_Manage_Devices;
	/**
	 * Strings that take arguments are filled in at the call site with NLS.bind, which replaces
	 * placeholders such as {0} in the loaded text.
	 */
	public static String SimulatorConnectionPage_Auto_Detect;
	public static String SimulatorConnectionPage_Auto_Detecting_IP;
	public static String SimulatorConnectionPage_Connect_Simulator;
	public static String SimulatorConnectionPage_IP_Address;
	public static String SimulatorConnectionPage_Pair;
	public static String SimulatorConnectionPage_Simulator_Has_Been_Opened_In_Background;
	public static String SimulatorControlProvider_BB_OS_Simulator;
	public static String SimulatorControlProvider_Hostname;
	public static String SimulatorControlProvider_Latest_Simulator_Ver;
	public static String SimulatorControlProvider_Launch;
	public static String SimulatorControlProvider_LaunchController;
	/**
	 * Field order does not matter to NLS, since each field is looked up by name.
	 */
	public static String SimulatorControlProvider_Unpair;
	public static String SimulatorControlProvider_Pair;
	public static String SimulatorControlProvider_Simulator_For;
	public static String SimulatorControlProvider_Simulator_Not_Being_Paired;
	public static String SimulatorControlProvider_Simulator_Not_Managed_By_Momentics;
	public static String SimulatorControlProvider_Uninstall;
	public static String SimulatorControlProvider_Unknown_Simulator;
	public static String SimulatorDownloadPage_Download_BB_Simulator;
	public static String SimulatorIntroPage_Continue_VMware;
	public static String SimulatorIntroPage_Get_VMware_Player;
	public static String SimulatorIntroPage_Get_VMware_Fusion;
	public static String SimulatorIntroPage_Hello_Developer;
	public static String SimulatorIntroPage_Need_VMware_Player;
	public static String SimulatorIntroPage_Require_VMware_Fusion;
	public static String SimulatorIntroPage_Begin_Sim_Setup;
	public static String SimulatorIntroPage_Try_Simulator;
	public static String SimulatorManagementPage_Install_New_Simulator;
	public static String SimulatorTab_Simulators;
	public static String TargetContentProvider_Add_New_Device;
	public static String TargetContentProvider_BB_Simulator;
	public static String TargetContentProvider_Connect_A_Device_With_USB;
	public static String TargetContentProvider_BB_Simulator_Tooltip;
	public static String TargetContentProvider_Manage_Devices;
	public static String TargetContentProvider_No_USB_Detected;
	public static String TargetLabelProvider_No_Device_Selected;
	public static String TargetManager_Close;
	public static String ToolbarButton_Build;
	public static String ToolbarButton_Debug;
	public static String ToolbarButton_Profile;
	public static String ToolbarButton_ProfileQML;
	public static String ToolbarButton_Run;
	public static String ToolbarButton_Run_Release;
	public static String ToolbarButton_Stop;
	/**
	 * A trailing field is added like any other, because NLS finds every public static String field
	 * in the class.
	 */
	public static String ToolbarButton_Config;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances, since the class only carries static fields filled
	 * in by the static initializer.
	 */
	private Messages() {
	}
}
