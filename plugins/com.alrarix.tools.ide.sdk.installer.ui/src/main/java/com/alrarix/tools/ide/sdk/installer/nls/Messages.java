/*
 * Holds the localized UI strings of the SDK installer as public static fields. The static
 * initializer hands this class to Eclipse NLS, which fills each field from the properties bundle
 * whose base name is this class's fully qualified name. The bundle is matched by field name, so a
 * field and its key must be renamed together. The rest of the installer UI reads these fields
 * directly, for example page titles, combo labels and the text of the wizard's Next button.
 */
package com.alrarix.tools.ide.sdk.installer.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only so the static initializer can call NLS.initializeMessages. Adding a string
 * means adding a public static String field here and a matching key in the bundle.
 */
public class Messages extends NLS {
    /**
     * Texts for the critical error page, covering connectivity checks, retry, and fetching API
     * levels.
     */
    public static String CriticalErrorPage_Retry;
    public static String CriticalErrorPage_No_Internet;
    public static String CriticalErrorPage_Need_Internet;
    public static String CriticalErrorPage_Can_Not_Access_SDKSite;
    public static String CriticalErrorPage_Connecting_To_Internet;
    public static String CriticalErrorPage_Contact_BlackBerry;
    public static String CriticalErrorPage_Access_SDKSite_Successfully;
    public static String CriticalErrorPage_Fetching_API_Levels;
    public static String CriticalErrorPage_Press_Next;
    public static String DeviceSelectionPageWizardPage_Try_Again;
    
    /**
     * Texts for the installation progress page, including a yes/no exit prompt and a reinstall
     * help message.
     */
    public static String SDKInstallationProgressWizardPage_Exit;
    public static String SDKInstallationProgressWizardPage_Yes;
    public static String SDKInstallationProgressWizardPage_No;
    public static String SDKInstallationProgressWizardPage_Reinstall_Help_Message;
    
    /**
     * Dialog title, labels, button texts, and the checkbox texts for simulator and device.
     */
    public static String SDKInstallerDialog_Title;
    public static String SDKInstallerDialog_TopLabelText;
    public static String SDKInstallerDialog_InstallButtonText;
    public static String SDKInstallerDialog_CancelButtonText;
    public static String SDKInstallerDialog_SettingsButtonText;
    public static String SDKInstallerDialog_SimulatorCheckboxText;
    public static String SDKInstallerDialog_DeviceCheckboxText;
    public static String SDKInstallerDialog_SimulatorLabelText;
    public static String SDKInstallerDialog_DeviceLabelText;
    public static String SDKInstallerDialog_DeviceLabelFailedDetected;
    
    public static String SDKInstallWizard_DownloadInstallSDK;

    public static String SDKInstallWizard_Found_USB_Device;
    public static String SDKInstallWizard_Paired_With_BB10_Device;
    public static String SDKInstallWizard_Pair_With_USB;
    public static String SDKInstallWizard_Pairing_With_USB;
    
    /**
     * A format pattern for the download size; callers fill it in with their own values.
     */
    public static String SDKInstallWizard_Download_SDK_Size_Formatter;
    
    public static String SDKInstallWizard_API_Level;
    public static String SDKInstallWizard_No_Matching_SDK_Found;
    public static String SDKInstallWizard_Recommended;
    public static String SDKInstallWizard_Install;
    
    public static String SDKInstallWizard_Connect_to_BBDevice;
    public static String SDKInstallWizard_And_Download_Latest_Matching_SDK;
    
    public static String SDKInstallWizard_Download_Simulator;
    
    public static String SDKInstallWizard_Download_SDK_And_Simulator;
    
    public static String SDKInstallWizard_Tooltip_No_Device_Detected;
    
    // device connection messages while pairing with USB
    public static String SDKInstallWizard_Checking_DeviceVersion;
    public static String SDKInstallWizard_Failed_To_Pair_With_USB;
    public static String SDKInstallWizard_Tooltip_Wrong_Password;
    public static String SDKInstallWizard_Tooltip_Too_Many_Tries; 
    
    public static String SDKInstallWizard_Detecting_USB_Device;
    public static String SDKInstallWizard_Password;
    public static String SDKInstallWizard_Having_Connection_Trouble;
    public static String SDKInstallWizard_Require_Development_Mode;
    
    public static String SDKInstallWizard_Cancel_Installation_Question;
    public static String SDKInstallWizard_Cancel_The_Installation;
    public static String SDKInstallWizard_Installation_Fails;
    public static String SDKInstallWizard_Installation_Succeeds;
    
    public static String SDKInstallWizard_Download_and_Install;
    public static String SDKInstallWizard_Read_About_APILevel;
    
    public static String SDKInstallWizard_No_Device;
    
    public static String SDKInstallWizard_Found_USB_Device_Continue;
    
    /**
     * Help text for the command-line installer.
     */
    public static String CommandLineInstaller_Help;
    
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    /**
     * Private so the class is never instantiated; every member is static and is filled once when
     * the class loads.
     */
    private Messages() {}
}
