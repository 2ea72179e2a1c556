/*
 * Localized message strings for this package; the static initializer fills each public field from
 * the messages bundle key of the same name.
 */
package com.alrarix.tools.bbt.core.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.core.model.messages"; //$NON-NLS-1$
	public static String BlackBerryTabletXML_invalidXML2;
	public static String BlackBerryTabletXML_invalidXML;
	public static String BlackBerryTabletXML_unableToSerialize;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
