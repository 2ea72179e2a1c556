package com.alrarix.tools.bbt.core.signing;

/*******************************************************************************
 * Defines keys to access the signing preferences.
 *
 *******************************************************************************/
public interface ISigningPreferences {
    
    /** Path to the developer certificate */
    public static final String DEVELOPER_CERTIFICATE_PATH_KEY = "DEVELOPER_CERTIFICATE_PATH"; //$NON-NLS-1$
    /** Default path to the developer certificate */
    public static final String DEVELOPER_CERTIFICATE_PATH_DEFAULT = ""; //$NON-NLS-1$
}
