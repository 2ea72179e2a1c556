package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Memory analysis launch configuration plugin messages
 */
public class Messages {
	private static final String RESOURCE_BUNDLE= Messages.class.getName();
		
	/**
	 * The bundle name is this class's fully qualified name, so a Messages properties file must sit
	 * beside it in the same package.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);
		
	private Messages() {
	}
	
	/**
	 * Gets a string from the resource bundle.
	 */
	static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks instead of throwing, so
			// absent entries stay visible in the UI.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Gets a string from the resource bundle and formats it with the argument
	 */
	static String getFormattedString(String key, Object[] args) {
		String format= null;
		try {
		
		    format= fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
		
			return '!' + key + '!';
		}
		// Arguments fill {0}, {1} and so on. For example, the pattern "Debug {0}" with session s1
		// gives "Debug s1". A single apostrophe in the pattern starts quoted text and must be
		// doubled.
		return MessageFormat.format(format, args);		
	}
}
