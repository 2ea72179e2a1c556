/*
 * Holds the BAR editor's localized strings. The static initializer has NLS fill each public static
 * field from the properties bundle named by BUNDLE_NAME, matching fields to keys by name.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.ui.editor.bar.messages"; //$NON-NLS-1$
    public static String BAREditor_badInput;
    public static String BAREditor_inputFailed;
    public static String BAREditor_install;
    public static String BAREditor_loading;
    public static String BAREditor_loadingJob;
    public static String BAREditor_noManifest;
    public static String BAREditor_uninstall;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
