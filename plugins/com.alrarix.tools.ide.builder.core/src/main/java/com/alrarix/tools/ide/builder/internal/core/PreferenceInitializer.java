/*
 * Sets the builder plugin's default for the "clearConsoles" preference to true in the plugin
 * preference store when the platform initializes default preferences.
 */
package com.alrarix.tools.ide.builder.internal.core;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	public void initializeDefaultPreferences() {
		Preferences prefs = BuilderCorePlugin.getDefault().getPluginPreferences();
		prefs.setDefault("clearConsoles", true);
	}
}
