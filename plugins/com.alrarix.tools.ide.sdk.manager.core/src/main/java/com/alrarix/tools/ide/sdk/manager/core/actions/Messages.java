/*
 * Loads the localized messages for this package's actions into the public static String fields
 * when the class is initialized.
 */
package com.alrarix.tools.ide.sdk.manager.core.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.sdk.manager.core.actions.messages"; //$NON-NLS-1$

	public static String param_not_set;
	public static String artifact_not_available;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
