/*
 * Holds the import wizard's user-visible text as public static String fields, which the static
 * initializer fills from a resource bundle when the class is first used; callers read a field
 * directly, such as Messages.ImportWizard_WindowTitle.
 */
package com.alrarix.tools.ide.mat.ui.importWizards;

import org.eclipse.osgi.util.NLS;

/**
 * Localised strings of the import wizard, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	/**
	 * Bundle base name; it must match the package and base name of the properties file, or the
	 * fields get no text from it.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.mat.ui.importWizards.messages"; //$NON-NLS-1$

	/**
	 * NLS assigns each field the value of the key with the exact same name, so renaming a field
	 * means renaming its key too.
	 */
	public static String CreateSessionDialog_NomEmptyValidationMessage;
	public static String CreateSessionDialog_Prompt;
	public static String CreateSessionDialog_Title;
	public static String ImportWizardBinaryLookupPage_BinaryPathTitle;
	public static String ImportWizardBinaryLookupPage_ExecutablePrompt;
	public static String ImportWizardBinaryLookupPage_FileDoesNotExistsValidationMessage;
	public static String ImportWizardBinaryLookupPage_NotAnExecutableValidationMessage;
	public static String ImportWizardBinaryLookupPage_SourceLookupGroupTitle;
	public static String ImportWizardMainPage_CreateNewSessionButton;
	public static String ImportWizardMainPage_CreateSessionDialogTitle;
	public static String ImportWizardMainPage_EmptyTitle;
	public static String ImportWizardMainPage_ErrorTitle;
	public static String ImportWizardMainPage_EventsFileTitle;
	public static String ImportWizardMainPage_InputFileDoesNotExistsValidationMessage;
	public static String ImportWizardMainPage_InputFilePrompt;
	public static String ImportWizardMainPage_InputFileShouldBeAFileValidationMessage;
	public static String ImportWizardMainPage_PageCompleteMessage;
	public static String ImportWizardMainPage_ParentSessionGroupHeader;
	public static String ImportWizardMainPage_SelectMoreSessionsValidationMessage;
	public static String ImportWizardMainPage_SpecifynputFileValidationMessage;
	public static String ImportWizardMainPage_XmlTitle;
	public static String ImportWizard_ErrorTitle;
	public static String ImportWizard_Page1Title;
	public static String ImportWizard_Page2Ttile;
	public static String ImportWizard_WindowTitle;

	static {
		// Runs once on first use of the class, so every field is filled before any code can read
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
