/*
 * Localized strings for this package. When the class loads, NLS fills each public static String
 * field from the messages bundle by matching field names to keys, and the private constructor
 * blocks instances.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.targets.impl.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    public static String AbstractBaseTargetManagerTargetProvider_retrievingTargets;
    public static String BaseTargetManagerTargetProvider_targetAlreadyExists;

}
