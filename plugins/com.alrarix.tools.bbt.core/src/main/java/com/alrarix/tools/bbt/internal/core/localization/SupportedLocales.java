package com.alrarix.tools.bbt.internal.core.localization;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Map of the supported locales read from the <code>supported_locales</code>
 * properties file of this package.
 * <p>
 * Map keys are the two/four letter locale codes, the values are the human 
 * readable descriptions.
 */
public class SupportedLocales {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SupportedLocales() { }
	
	/**
	 * Returns a map of the supported locales, where the key are the
	 * two/four letter locale codes and the values are the human readable
	 * descriptions. Keys are guaranteed to be unique.
	 * 
	 * @return a map of supported locales
	 */
	public static Map<String, String> getSupportedLocales() {
		// The bundle is resolved from this class's package, so the properties file must stay in
		// that package. A missing bundle throws MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle(SupportedLocales.class.getPackage().getName() + ".supported_locales");

		// The entries are copied into a new map, so callers may modify the result without
		// affecting the bundle. Bundle key order is not kept.
		Map<String, String> result = new HashMap<String, String>();
		
		for (String next : rb.keySet()) {
			result.put(next, rb.getString(next));
		}
		
		return result;
	}
}
