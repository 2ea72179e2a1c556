/*
 * Looks up localized strings in a resource bundle named after this class's fully qualified name,
 * which is loaded once when the class initializes. getFormattedString fills placeholders with
 * MessageFormat.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message container for com.alrarix.tools.ide.mat.internal.core.neutrino package.
 */
public class Messages {
    
	private static final String RESOURCE_BUNDLE = Messages.class.getName();
	private static ResourceBundle fgResourceBundle = ResourceBundle
			.getBundle(RESOURCE_BUNDLE);

	private Messages() {
	};

	static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "title" returns "!title!" instead of throwing, so the gap
			// shows up in the text.
			return '!' + key + '!';
		}
	}

	static String getFormattedString(String key, Object[] args) {
		String format = null;
        try {
        	format = fgResourceBundle.getString(key);
        } catch(MissingResourceException e) {
        	return '!' + key + '!'; 
        }
        // Only reached when the key exists. Placeholders like {0} are filled from args by index.
        return MessageFormat.format(format, args);
	}
}
