/*
 * Loads the setup wizard's localized strings through NLS, which fills each public static field
 * from the messages bundle entry whose key matches the field name.
 */
package com.alrarix.tools.bbt.ui.setupwizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	@SuppressWarnings("hiding")
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.ui.setupwizard.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String SetupWizardUtil_configureSDK;
	public static String SetupWizardUtil_sdkError_message;
	public static String SetupWizardUtil_sdkError_title;

}
