/*
 * Holds the localized texts of the missing LD_LIBRARY_PATH quick fix. The static initializer has
 * NLS copy each bundle entry into the static field whose name matches its key.
 */
package com.alrarix.tools.ide.bbt.internal.ui.quickfix;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.internal.ui.quickfix.messages"; //$NON-NLS-1$
    public static String MissingLDLibraryPathFix_command;
    public static String MissingLDLibraryPathFix_description;
    public static String MissingLDLibraryPathFix_label;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
