/*
 * Looks up user-visible wizard texts in the messages resource bundle; a missing key returns the
 * key wrapped in exclamation marks, such as !ImportPage.Title!, instead of throwing.
 */
package com.alrarix.tools.ide.ui.wizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.ui.wizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
