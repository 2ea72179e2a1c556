/*
 * Sets the coverage UI's default preferences by handing the plugin's preference store to
 * CoveragePreferencePage.initDefaults when the platform calls initializeDefaultPreferences.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		CoveragePreferencePage.initDefaults(CoverageUIPlugin.getDefault().getPreferenceStore());
	}

}
