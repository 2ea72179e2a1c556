/*
 * Holds localized progress strings for session creation, filled from the messages bundle by NLS
 * when the class first loads. Each public static field's name is the key looked up in that bundle.
 */
package com.alrarix.tools.ide.mat.core.importd;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.mat.core.importd.messages"; //$NON-NLS-1$

	private Messages() {
                // Do not instantiate
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// Substitute keys
	public static String CreateSessionAction_SubtaskConnectionDatabase;
	public static String CreateSessionAction_SubtaskCreatingDatabase;
	public static String CreateSessionAction_SubtaskRegisteringSession;
	public static String CreateSessionAction_TaskCreateNewSession;

}
