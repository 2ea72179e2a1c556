/*
 * Holds the welcome plug-in's localized strings: when the class loads, NLS fills each public
 * static String field from the entry in the messages bundle whose key matches the field name.
 */
package com.alrarix.tools.ide.welcome.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.welcome.nls.messages"; //$NON-NLS-1$

	public static String WelcomeEditor_Home;

	public static String WelcomeEditor_Open_In_External_Browser;

	public static String AbstractExternalPageBlock_File_Content_Incorrect;

	public static String AbstractExternalPageBlock_Unable_To_Connect;

	public static String AbstractExternalPageBlock_Unable_To_Create_URL;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
   
    private Messages() {}
}
