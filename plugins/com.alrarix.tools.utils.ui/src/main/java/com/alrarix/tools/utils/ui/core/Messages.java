package com.alrarix.tools.utils.ui.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message container for the com.alrarix.tools.utils.ui packages. The texts are in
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
			return '!' + key + '!';
		}
	}
}
