/*
 * Loads localized strings from this package's messages bundle into static fields, such as the
 * default job name.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.utils.concurrent.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String Futures_defaultJobName;
}
