/*
 * Looks up the action package's localized strings in a resource bundle named after this class's
 * fully qualified name. The bundle is loaded once, when the class is initialized. A missing key
 * does not throw. Instead the key is returned between exclamation marks, so "X" becomes "!X!".
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String RESOURCE_BUNDLE = 
		com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.Messages.class.getName();
	
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() {
	}

	static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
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
		// Reached only when the key exists; the args fill the format's placeholders.
		return MessageFormat.format(format, args);
	}
	
}
