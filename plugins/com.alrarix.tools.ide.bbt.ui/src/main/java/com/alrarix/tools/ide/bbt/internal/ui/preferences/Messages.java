/*
 * Holds the localized strings of the preference pages. When the class is first loaded, NLS fills
 * each public static field from the bundle entry that has the same name.
 */
package com.alrarix.tools.ide.bbt.internal.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.internal.ui.preferences.messages"; //$NON-NLS-1$
    public static String AddLibraryPreferencePage_buildSettingsGroup;
    public static String AddLibraryPreferencePage_confirmApplyBuildSettings;
    public static String AddLibraryPreferencePage_title;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
