/*
 * Holds the localized strings of the descriptor validation. The static block has NLS fill each
 * public static field from the messages bundle, matching keys to field names.
 */
package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.messages"; //$NON-NLS-1$
	public static String AppDescriptorValidator_job;
	public static String AppDescriptorValidator_missingLibraryPath;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
