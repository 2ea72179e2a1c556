/*
 * Holds the texts ErrorReporter shows: the static initializer has NLS fill each public static
 * String field from the entry of the messages bundle whose key equals the field's name.
 */
package com.alrarix.tools.ide.bugreport.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bugreport.ui.internal.messages"; //$NON-NLS-1$
	public static String ErrorReporter_jobName;
	public static String ErrorReporter_title;
	public static String ErrorReporter_ask;
	public static String ErrorReporter_sent;
	public static String ErrorReporter_failed;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is only a holder of static fields.
	 */
	private Messages() {
	}
}
