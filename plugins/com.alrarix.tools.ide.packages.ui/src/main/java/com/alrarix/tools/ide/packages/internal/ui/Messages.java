package com.alrarix.tools.ide.packages.internal.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* UI String externalizer
*
*/
public class Messages {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.packages.internal.ui.messages";//$NON-NLS-1$

	/**
	 * Loaded once at class initialisation; a missing bundle makes the whole class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns string value of message specified by the key
	 * @param key - message key
	 * @return string representation of the key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it shows as "!key!", e.g. "!BSPImportWizard.title!",
			// so gaps stay visible in the UI.
			return '!' + key + '!';
		}
	}
}
