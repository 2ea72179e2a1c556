/*
 * Looks up UI strings in a resource bundle named after this class, loaded once when the class
 * initializes. A missing key never throws: both lookups return the key wrapped in exclamation
 * marks instead, so the key foo gives !foo!.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String RESOURCE_BUNDLE= Messages.class.getName();
    
    private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    
    private Messages() {
    }
    
    static String getString(String key) {
        try {
            return fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }

	static String getFormattedString(String key, Object[] args) {
		String format= null;
		try {
			format= fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
		// The stored text is a MessageFormat pattern, and args fill its placeholders in order, so
		// the first element replaces {0}.
		return MessageFormat.format(format, args);
	}
}
