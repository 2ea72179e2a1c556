/*
 * Supplies localized strings loaded from the properties bundle named after this class.
 */
package com.alrarix.tools.ide.sdk.installer.app;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private Messages() {
	}

	/**
	 * Set from the bundle key matching this field name.
	 */
	public static String CommandLineInstaller_Help;
	
	static {
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
