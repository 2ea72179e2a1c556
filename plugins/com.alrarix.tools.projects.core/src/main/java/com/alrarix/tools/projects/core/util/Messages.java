package com.alrarix.tools.projects.core.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message container for com.alrarix.tools.projects.core.util. The texts are in Messages.properties
 * beside this class.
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
