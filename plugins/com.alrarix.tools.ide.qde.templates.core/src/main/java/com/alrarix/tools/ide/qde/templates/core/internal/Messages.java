/*
 * Looks up user-facing strings in the TemplatesCore resource bundle, which is loaded once when the
 * class initialises.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.qde.templates.core.internal.TemplatesCore"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of throwing, so the gap shows up in the message
			// text.
			return '!' + key + '!';
		}
	}
}
