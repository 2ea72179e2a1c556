package com.alrarix.tools.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message container for the com.alrarix.tools.utils packages. The texts are in
 * Messages.properties beside this class.
 */
public class Messages {

	private static final String RESOURCE_BUNDLE = Messages.class.getName();

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' instead of throwing.
			return '!' + key + '!';
		}
	}

	public static String getFormattedString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
