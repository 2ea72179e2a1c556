/*
 * Looks up localized model strings in a resource bundle named after this class's fully qualified
 * name. The bundle is loaded once, when the class initializes.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to localize any messages from the model classes.
 */
public class Messages {

	private static final String RESOURCE_BUNDLE = Messages.class.getName();

	private static ResourceBundle fgResourceBundle =
		ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() {
	}

	static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing, so
			// key "x" gives "!x!" and the gap stays visible in the text.
			return '!' + key + '!';
		}
	}

	static String getFormattedString(String key, Object[] args) {
		String format = null;
		try {
			format = fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}

		return MessageFormat.format(format, args);
	}
}
