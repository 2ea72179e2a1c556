/*
 * Localized strings for the navigator. When the class loads, NLS fills each public static String
 * field from the messages bundle whose key matches the field name.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.ui.navigator.messages"; //$NON-NLS-1$
    public static String BARFilesContainer_detail;
    public static String BARFilesContainer_label;
    public static String BARFilesContainer_pending;
    public static String BARFilesRefreshAction_label;

    public static String BARFileElement_detail;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated; all access goes through the static fields.
     */
    private Messages() {
    }
    /**
     * It still gets its bundle value: a field with no initializer is not reset after the static
     * block runs.
     */
    public static String BARFilesContainer_refreshJob;
}
