/*
 * Holds the localized UI strings for the import wizard as public static fields filled by Eclipse
 * NLS. The static initializer binds each field to the key with the same name in the properties
 * bundle named by BUNDLE_NAME, once, when the class is first loaded. Code reads the fields
 * directly. A field with no matching key receives an NLS "missing message" placeholder instead of
 * null. The private constructor keeps the class from being instantiated.
 */
package com.alrarix.tools.ide.mudflap.ui.importWizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * The base name resolves through the class loader to messages.properties and its locale
     * variants in this package.
     */
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.mudflap.ui.importWizards.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly; renaming a field without renaming
     * its key leaves only the missing-message placeholder. The fields must stay public, static and
     * non-final for NLS to assign them.
     */
    public static String ImportWizardMainPage_BinaryGroupHeader;
    public static String CreateSessionDialog_NomEmptyValidationMessage;
    public static String CreateSessionDialog_Prompt;
    public static String CreateSessionDialog_Title;
    public static String ImportAction_Name;
    public static String ImportAction_ToolTip;
    public static String ImportWizard_ErrorTitle;
    public static String ImportWizard_Page1Title;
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
    public static String ImportWizardMainPage_SpecifyInputFileValidationMessage;
    public static String ImportWizardMainPage_XmlTitle;

    static
    {
        // Runs on first access to the class, so every field is filled before any code can read it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
