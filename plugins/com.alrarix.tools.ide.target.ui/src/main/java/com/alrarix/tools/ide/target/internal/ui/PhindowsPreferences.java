package com.alrarix.tools.ide.target.internal.ui;

import org.eclipse.core.runtime.Platform;

/**
 * The remote display settings. They are the ones the console plug-in's preference page
 * (ConsolePreferences) stores, read here from its preference node by the same keys.
 */
public class PhindowsPreferences {

	private static final String CONSOLE_PLUGIN_ID = "com.alrarix.tools.ide.console"; //$NON-NLS-1$
	private static final String PHINDOWS_PATH = "QNX_CONSOLE_PHINDOWS_PATH"; //$NON-NLS-1$
	private static final String PHINDOWS_PORT = "QNX_CONSOLE_PHINDOWS_PORT"; //$NON-NLS-1$
	private static final String PHOTON_ATTACH = "QNX_CONSOLE_PHOTON_ATTACH"; //$NON-NLS-1$

	private PhindowsPreferences() {
	}

	public static String getPhindowsPath() {
		return Platform.getPreferencesService().getString(CONSOLE_PLUGIN_ID, PHINDOWS_PATH, "", null); //$NON-NLS-1$
	}

	public static String getPhindowsPort() {
		return Platform.getPreferencesService().getString(CONSOLE_PLUGIN_ID, PHINDOWS_PORT, "0", null); //$NON-NLS-1$
	}

	public static boolean getPhotonAttach() {
		return Platform.getPreferencesService().getBoolean(CONSOLE_PLUGIN_ID, PHOTON_ATTACH, false, null);
	}
}
