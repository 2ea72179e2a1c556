package com.alrarix.tools.utils.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.utils.ui.nls.messages"; //$NON-NLS-1$

	/**
	 * NLS fills this field at class load from the bundle key with the same name.
	 */
	public static String AbstractDeploymentSetupPage_errorLaunchingBrowser;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		// this constructor is intentionally empty
	}

}
