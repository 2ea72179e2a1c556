/*
 * Binds localized UI strings for the import wizard. At class load, the static block has Eclipse
 * NLS fill each public static String field from the entry with the same name in the bundle
 * BUNDLE_NAME. Code then reads these fields directly. The private constructor keeps the class from
 * being instantiated.
 */
package com.alrarix.tools.ide.profiler2.ui.importWizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * NLS resolves this base name to messages.properties files in this package, picking
     * locale-specific variants when they exist.
     */
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.profiler2.ui.importWizards.messages"; //$NON-NLS-1$

    public static String ImportWizardMainPage_BinaryGroupHeader;

    public static String CreateSessionDialog_NomEmptyValidationMessage;
    
    public static String CreateSessionDialog_Prompt;
    
    public static String CreateSessionDialog_Title;

    public static String ImportAction_Name;
    
    public static String ImportAction_ToolTip;

    public static String ImportWizard_ErrorTitle;
    
    public static String ImportWizard_Page1Title;

    /**
     * Field names are matched to bundle keys exactly as spelled. Renaming a field requires
     * renaming its key, or the field gets no bundle text.
     */
    public static String ImportWizard_Page2Ttile;

    public static String ImportWizard_WindowTitle;

    public static String ImportWizardBinaryLookupPage_BinaryPathTitle;

    public static String ImportWizardBinaryLookupPage_BrowseMessage;

    public static String ImportWizardBinaryLookupPage_BrowseTitle;

    public static String ImportWizardSecondPage_Prompt;
    
    public static String ImportWizardBinaryLookupPage_FileDoesNotExistsValidationMessage;

    public static String ImportWizardBinaryLookupPage_NotAnExecutableValidationMessage;

    public static String ImportWizardBinaryLookupPage_SourceLookupGroupTitle;

    public static String ImportWizardMainPage_CreateNewSessionButton;
    
    public static String ImportWizardMainPage_CreateSessionDialogTitle;

    public static String ImportWizardMainPage_EmptyTitle;

    public static String ImportWizardMainPage_EventsFileTitle;

    public static String ImportWizardMainPage_PageCompleteMessage;

    public static String ImportWizardMainPage_ErrorTitle;

    public static String ImportWizardMainPage_ImportFromEventsFileCheck;

    public static String ImportWizardMainPage_ImportFromXmlCheck;

    public static String ImportWizardMainPage_ImportTitle;
    
    public static String ImportWizardMainPage_InputFileDoesNotExistsValidationMessage;

    public static String ImportWizardMainPage_InputFilePrompt;

    public static String ImportWizardMainPage_InputFileShouldBeAFileValidationMessage;

    public static String ImportWizardMainPage_SpecifyExecutable;

    /**
     * Must match its key in the bundle character for character, like every field here.
     */
    public static String ImportWizardMainPage_SpecifynputFileValidationMessage;

    public static String ImportWizardMainPage_XmlTitle;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
