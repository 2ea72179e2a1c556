/*
 * Holds localized generator messages; the static block has NLS fill each public static String
 * field from the messages bundle, matching field names to keys.
 */
package com.alrarix.tools.ide.sdk.manager.generator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.sdk.manager.generator.messages"; //$NON-NLS-1$
	
	public static String SdkManagerGenerator_RepoPropertiesFileNotFound;
	public static String SdkManagerGenerator_ErrorCreatingRepo;
	public static String SdkManagerGenerator_RepoGenerated;

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
