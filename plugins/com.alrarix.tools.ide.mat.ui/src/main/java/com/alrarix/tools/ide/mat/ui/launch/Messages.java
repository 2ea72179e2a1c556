/*
 * Looks up this package's UI strings in a resource bundle named after this class, loaded once when
 * the class is initialized. A missing key returns the key wrapped in exclamation marks, such as
 * "!LaunchMATOptionsTab.label!", instead of throwing.
 */
package com.alrarix.tools.ide.mat.ui.launch;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String RESOURCE_BUNDLE = Messages.class.getName();

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() {
	}

	static String getString(final String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	static String getFormattedString(final String key, final Object[] args) {
		String format = null;

		try {
			format = fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}

		// Placeholders such as {0} in the looked-up pattern are filled from args in order.
		return MessageFormat.format(format, args);
	}
}
