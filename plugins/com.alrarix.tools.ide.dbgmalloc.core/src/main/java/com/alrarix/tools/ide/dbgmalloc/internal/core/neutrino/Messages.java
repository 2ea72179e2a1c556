/*
 * Looks up strings in the resource bundle named after this class, marking a missing key as "!key!"
 * and, for formatted lookups, filling {0}-style placeholders from the arguments in order.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String RESOURCE_BUNDLE= Messages.class.getName();
	/**
	 * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
	 * class initialization fails.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() { /* empty */ }

	static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
		    return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}

	static String getFormattedString(String key, Object[] args) {
	    String format = null;
	    try {
	        format = fgResourceBundle.getString(key);
	    } catch (MissingResourceException e) {
	        return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
	    }
	    return MessageFormat.format( format, args );
	}
}
