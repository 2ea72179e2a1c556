/*
 * Holds the strings for the packaging tab block, filled by NLS.initializeMessages from the debug
 * bundle by field name when the class loads. The folderDnE and projectDnE entries are patterns
 * that are bound to the packaging path with NLS.bind.
 */
package com.alrarix.tools.bbt.ui.debug;

import org.eclipse.osgi.util.NLS;

/**
 * Messages used by local classes.
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.ui.debug.messages"; //$NON-NLS-1$

	public static String BBTPackagingTabBlock_packaging;
	public static String BBTPackagingTabBlock_useDefault;
	public static String BBTPackagingTabBlock_folder;
	public static String BBTPackagingTabBlock_browse;
	public static String BBTPackagingTabBlock_configure;
	public static String BBTPackagingTabBlock_configurePackageContents;
	public static String BBTPackagingTabBlock_resourcesDnE;
	public static String BBTPackagingTabBlock_folderDnE;
	public static String BBTPackagingTabBlock_projectDnE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages( ) {
		// not used
	}

}
