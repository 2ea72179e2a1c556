/*
 * Holds the SDK validator's localized message strings, which NLS fills into these static fields
 * from the sdk messages bundle when the class is first initialized.
 */
package com.alrarix.tools.bbt.core.sdk;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, whose keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.sdk.messages"; //$NON-NLS-1$

    public static String BlackBerryTabletSDKValidator_noPathDefined;
    public static String BlackBerryTabletSDKValidator_noToolsPathDefined;
    public static String BlackBerryTabletSDKValidator_sdkDoesNotExist;
    public static String BlackBerryTabletSDKValidator_toolDoesNotExist;
    public static String BlackBerryTabletSDKValidator_toolNotExecutable;
    public static String BlackBerryTabletSDKValidator_toolsDoNotExist;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private, so the strings are reached only through the static fields.
     */
    private Messages() {
        // no instances
    }
}
