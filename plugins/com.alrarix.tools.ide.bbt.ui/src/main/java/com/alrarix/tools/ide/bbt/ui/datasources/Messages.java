/*
 * Holds localized strings for this package; the NLS static initializer fills each public static
 * String field from the messages bundle entry with the same key.
 */
package com.alrarix.tools.ide.bbt.ui.datasources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.ui.datasources.messages"; //$NON-NLS-1$
    public static String LibraryCategoriesDataSource_libLabel;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
