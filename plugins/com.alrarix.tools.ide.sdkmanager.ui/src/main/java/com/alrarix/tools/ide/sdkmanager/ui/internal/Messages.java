/*
 * Holds the SDK manager dialog's localized strings. When the class loads, NLS fills each public
 * static String field from the properties bundle named by BUNDLE_NAME, matching each field name to
 * a key.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.sdkmanager.ui.internal.messages"; //$NON-NLS-1$

	public static String SDKManagerDialog_Title;
	public static String SDKManagerDialog_DefaultSDK;
	public static String SDKManagerDialog_ProjectSDK;
	public static String SDKManagerDialog_NoSDK;
	public static String SDKManagerDialog_Name;
	public static String SDKManagerDialog_Version;
	public static String SDKManagerDialog_Type;
	public static String SDKManagerDialog_Stream;
	public static String SDKManagerDialog_Status;
	public static String SDKManagerDialog_Available;
	public static String SDKManagerDialog_Recommended;
	public static String SDKManagerDialog_Installed;
	public static String SDKManagerDialog_UpdateAvailable;
	public static String SDKManagerDialog_Current;
	public static String SDKManagerDialog_Install;
	public static String SDKManagerDialog_Update;
	public static String SDKManagerDialog_Uninstall;
	public static String SDKManagerDialog_Refresh;
	public static String SDKManagerDialog_RefreshJob;
	public static String SDKManagerDialog_Failed;

	static {
		// Each field needs a key of the same name in the bundle, or it does not receive that text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}
}
