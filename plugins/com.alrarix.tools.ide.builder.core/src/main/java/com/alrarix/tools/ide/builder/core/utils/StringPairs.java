package com.alrarix.tools.ide.builder.core.utils;

/**
 * Just a helper class for data storage.
 */
public class StringPairs {
   /** name */
   public String key; 
   /** value */
   public String value;

   /**
    * @param key
    * @param value
    */
   public StringPairs(String key, String value) {
      // Plain mutable holder; nothing stops either field from being null.
      this.key = key;
      this.value = value;
   }
}
