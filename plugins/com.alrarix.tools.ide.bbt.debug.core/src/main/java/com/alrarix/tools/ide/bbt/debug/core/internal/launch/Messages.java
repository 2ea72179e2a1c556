/*
 * Holds the localized texts of the device launch; on class load, the static initializer fills each
 * public String field from the properties bundle named by BUNDLE_NAME, matching each field name to
 * a key.
 */
package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.debug.core.internal.launch.messages"; //$NON-NLS-1$
	public static String BBTApplicationProcess_label;
	public static String BBTApplicationProcess_running;
	public static String BBTLaunchConfigurationDelegate_installing;
	public static String BBTLaunchConfigurationDelegate_launching;
	public static String BBTLaunchConfigurationDelegate_noDescriptor;
	public static String BBTLaunchConfigurationDelegate_noProject;
	public static String BBTLaunchConfigurationDelegate_noSDK;
	public static String BBTLaunchConfigurationDelegate_noTarget;
	public static String BBTLaunchConfigurationDelegate_packaging;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is made.
	 */
	private Messages() {
	}
}
