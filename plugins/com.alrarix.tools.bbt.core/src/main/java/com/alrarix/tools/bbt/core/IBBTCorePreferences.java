/*
 * Preference key and default: verify debug token during app install.
 */
package com.alrarix.tools.bbt.core;

public interface IBBTCorePreferences {

  String VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL_KEY = "VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL"; //$NON-NLS-1$
  boolean VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL_DEFAULT = true;
  
}
