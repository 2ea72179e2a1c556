/*
 * Looks up strings in a resource bundle named by this class's fully qualified name. The bundle is
 * loaded once, when the class is initialised. If a key is missing, the key is returned wrapped in
 * exclamation marks, for example "!title!".
 */
package com.alrarix.tools.ide.mat.internal.ui.launch;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String RESOURCE_BUNDLE= Messages.class.getName();
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private Messages() {}

	static String getString(String key) 
	{
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}	
	
	static String getFormattedString(String key, Object args[]) 
	{
		String format= null;
		try {
			format = fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
		// Arguments are applied only to a text that was found. A missing key returns the marked
		// key without formatting.
		return MessageFormat.format(format, args);
	}	
}
