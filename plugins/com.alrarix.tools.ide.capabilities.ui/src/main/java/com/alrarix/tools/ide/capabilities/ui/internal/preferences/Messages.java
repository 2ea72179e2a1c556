/*
 * Loads localized text: the static block fills each public static String field from the messages
 * bundle, matching fields to keys by name.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.capabilities.ui.internal.preferences.messages"; //$NON-NLS-1$

	public static String CapabilitiesPreferencePage_description;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
