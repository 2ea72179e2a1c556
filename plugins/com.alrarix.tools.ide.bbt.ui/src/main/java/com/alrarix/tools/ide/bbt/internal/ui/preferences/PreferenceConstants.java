package com.alrarix.tools.ide.bbt.internal.ui.preferences;

public class PreferenceConstants {

	/**
	 * Id of the signing preference page.
	 */
	public static final String SIGNING_PREFERENCE_PAGE_ID = "com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage";

    /** Key of the Add Library wizard's prompt for applying build settings */
    public static final String KEY__DONT_PROMPT_APPLY_PROJECT_SETTINGS = "AddLibraryWizard.applySettings"; //$NON-NLS-1$
    
	/**
	 * Holds constants only and is never instantiated.
	 */
	private PreferenceConstants() {}
}
