/*
 * Exposes the preference page's localized texts as static string fields. NLS fills these fields in
 * from the properties bundle when the class is first loaded.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * String catalog for remote package definition preference page
 * 
 */
public class Messages extends NLS {
    /**
     * This is the base name of the properties bundle, so it must follow the bundle file if that
     * file is renamed or moved.
     */
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.remotepackage.ui.svn.preferences.messages"; //$NON-NLS-1$
    /**
     * NLS assigns each field from the bundle key with the same name, so renaming a field means
     * renaming its key.
     */
    public static String RemotePackageDefinitionPreferencePage_0;
    public static String RemotePackageDefinitionPreferencePage_1;
    public static String RemotePackageDefinitionPreferencePage_10;
    public static String RemotePackageDefinitionPreferencePage_11;
    public static String RemotePackageDefinitionPreferencePage_2;
    public static String RemotePackageDefinitionPreferencePage_3;
    public static String RemotePackageDefinitionPreferencePage_4;
    public static String RemotePackageDefinitionPreferencePage_5;
    public static String RemotePackageDefinitionPreferencePage_6;
    public static String RemotePackageDefinitionPreferencePage_7;
    public static String RemotePackageDefinitionPreferencePage_8;
    public static String RemotePackageDefinitionPreferencePage_9;
    
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
