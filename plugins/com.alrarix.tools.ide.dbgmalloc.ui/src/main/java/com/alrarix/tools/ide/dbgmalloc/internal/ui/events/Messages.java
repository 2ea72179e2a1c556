/*
 * Looks up package strings from a resource bundle named after this class, optionally filling
 * MessageFormat placeholders, and returns the key wrapped in exclamation marks when absent.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String RESOURCE_BUNDLE = Messages.class.getName ();
  private static ResourceBundle fgResourceBundle = ResourceBundle
      .getBundle (RESOURCE_BUNDLE);

  private Messages () {
  }

  static String getString (String key) {
    try {
      return fgResourceBundle.getString (key);
    } catch (MissingResourceException ex) {
      // A missing key yields, for example, "!title!" instead of an exception.
      return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
    }
  }

  static String getFormattedString (String key, Object[] args) {
    String string = null;
    try {
      string = fgResourceBundle.getString (key);
    } catch (MissingResourceException ex) {
      return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
    }
    // Replaces {0}, {1} and so on with args in order.
    return MessageFormat.format (string, args);
  }
}
