/*
 * Looks message texts up by key in the Fsys resource bundle, which is loaded once when the class
 * initializes.
 */
package com.alrarix.tools.ide.fsys;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.fsys.res.Fsys"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!Foo!", instead of an
            // exception.
            return '!' + key + '!';
        }
    }
}
