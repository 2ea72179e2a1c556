/*
 * Holds the labels of the preference page: the static initializer has NLS fill each public static
 * String field from the entry of the messages bundle whose key equals the field's name.
 */
package com.alrarix.tools.ide.bugreport.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bugreport.ui.preferences.messages"; //$NON-NLS-1$
	public static String BugReportPreferencePage_modeGroup;
	public static String BugReportPreferencePage_prompt;
	public static String BugReportPreferencePage_background;
	public static String BugReportPreferencePage_never;
	public static String BugReportPreferencePage_adapter;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is only a holder of static fields.
	 */
	private Messages() {
	}
}
