package com.alrarix.tools.ide.bbt.internal.core;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The settings of the new project wizard, kept in the instance scope of this plug-in (the New
 * Project preference page edits them).
 */
public class BBTCorePreferences {

	public static final String NEW_PROJECT_ASSETS_FOLDER = "newProject.assetsFolder"; //$NON-NLS-1$
	public static final String NEW_PROJECT_PUBLIC_INCLUDE_FOLDER = "newProject.publicIncludeFolder"; //$NON-NLS-1$

	private BBTCorePreferences() {
	}

	public static boolean isNewProjectCreateAssetsFolder() {
		return InstanceScope.INSTANCE.getNode(BBTCorePlugin.PLUGIN_ID).getBoolean(NEW_PROJECT_ASSETS_FOLDER, false);
	}

	public static boolean isNewProjectCreatePublicIncludeFolder() {
		return InstanceScope.INSTANCE.getNode(BBTCorePlugin.PLUGIN_ID).getBoolean(NEW_PROJECT_PUBLIC_INCLUDE_FOLDER, false);
	}
}
