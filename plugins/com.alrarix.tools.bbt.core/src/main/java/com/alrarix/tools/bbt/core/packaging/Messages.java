/*
 * Holds the packaging package's localized strings as public static fields. NLS fills them from the
 * messages bundle when the class first loads.
 */
package com.alrarix.tools.bbt.core.packaging;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    // *** Constants ***
    // -------------------------------------------------------------------------
    
    private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.packaging.messages"; //$NON-NLS-1$

    // *** [messages] ***
    // -------------------------------------------------------------------------
    
    // Strings
    public static String BBTAssetManager_0;
    public static String BBTAssetManager_1;
    /**
     * BARContentType and BBTXMLContentType bind this with the search scope's full path to name
     * their background finder job.
     */
    public static String BARContentType_finderJobName;
	/**
	 * BarManifest binds this with the rejected BAR file name.
	 */
	public static String BarManifest_invalid;
	public static String BarManifest_invalidTwoPeriods;
	public static String ExternalBarPackager_1;
	public static String ExternalBarPackager_2;
	public static String ExternalBarPackager_packagingFailed;

    // *** Static Initializer ***
    // -------------------------------------------------------------------------
    
    static {
        // NLS gives each public static String field the bundle value whose key matches the field
        // name. Renaming a field without renaming its key breaks the lookup.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    // *** Constructor ***
    // -------------------------------------------------------------------------
    
    /**
     * Disable the constructor for this static-only class.
     */
    private Messages() {
        // Do nothing
    }
    
}
