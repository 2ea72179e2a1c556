package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the bundle named after this class. Missing keys return "!key!", so gaps show
 * in the UI instead of failing.
 */
public class QDEMessages {

    private final static String RESOURCE_BUNDLE = QDEMessages.class.getName();
    /**
     * Loaded during class initialisation. A missing bundle makes this class fail to load.
     */
    private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    private QDEMessages() {

    }

    /**
    * Returns the resource object with the given key in
    * this bundle. If there isn't any value under the given key,
    * the key enclosed in '!' is returned.
    */
    static String getString(String key) {
        try {
            return fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "" + '!' + key + '!';
        }
    }

    /**
     * Formats with MessageFormat only when the key is found. A missing key returns the marker
     * unformatted.
     */
    static String getFormattedString(String key, Object[] args) {
        String s = null;
        try {
            s = fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "" + '!' + key + '!';
        }
        return MessageFormat.format(s, args);
    }

}
