/*
 * Binds this class's static string fields to the named message bundle through NLS when the class
 * loads.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.internal.ui.setupwizard.model.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
