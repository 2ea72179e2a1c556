/*
 * Fills the default scope of the UI preferences that the pages read and restore from.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.osgi.service.prefs.Preferences;

/**
 * Initializes the System Builder's UI preferences to their defaults.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	@Override
	public void initializeDefaultPreferences() {
		Preferences defaults = UIPreferences.getDefaults();
		
		// Matches the value the Editors page restores and one of its two radio values.
		defaults.put("editor.defaultPage", "contentsPage");
		
		defaults.putBoolean("buildEditor.outlineSorted", false);
		defaults.putBoolean("imageMakefileEditor.outlineSorted", false);
		
		// Three-way settings are stored as the strings of PromptPreferenceKind, which forValue
		// parses back; each starts as "prompt".
		defaults.put("migrateSBProject.deleteFiles", PromptPreferenceKind.PROMPT.toString());
		defaults.putBoolean("migrateSBProject.onStartup", true);
		defaults.put("projectNature.add", PromptPreferenceKind.PROMPT.toString());
		defaults.put("build.saveBefore", PromptPreferenceKind.PROMPT.toString());
		defaults.put("build.copyBuildfile", PromptPreferenceKind.PROMPT.toString());
		defaults.putBoolean("components.enableWizard", false);
	}
}
