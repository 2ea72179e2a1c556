package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Centralized utility class for all the localized messages.
 */
public class Messages {
  
   /**
    * The usual resource bundle for Eclipse plug-ins.
    */
   private static final String RESOURCE_BUNDLE = Messages.class.getName();
   /**
    * Loaded once, when the class is initialised, from a bundle named after this class. If the
    * bundle is missing, class initialisation fails.
    */
   private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

   private Messages() {
     /* can not be instantiated */
   }

    /**
     * Retrieves the specified message from the resource bundle.
     * If resource for the given key does not exist, it will return "!<key>!".
     *
     * @param  key  identifies the message in the resource bundle.
     * @return the message for the specified key.
     */
    static String getString(String key) {
        try {
            return fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked instead of throwing. For example, key "title" gives
            // "!title!".
            return "!"+key+"!";
        }
    }

    /**
     * Retrieves the specified message with parameters from the resource bundle.
     * If resource for the given key does not exist, it will return "!<key>!".
     *
     * @param  key         identifies a message pattern in the resource bundle.
     * @param args parameters to be substituted into the message pattern.
     * @return the message for the specified key.
     */
    static String getFormattedString(String key, Object[] args) {
        String msg = null;
        try {
            msg = fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "!"+key+"!";
        }
            // The text is a MessageFormat pattern: args fill {0}, {1}, and so on, and a literal
            // single quote must be written twice.
            return MessageFormat.format(msg, args);
    }

}
