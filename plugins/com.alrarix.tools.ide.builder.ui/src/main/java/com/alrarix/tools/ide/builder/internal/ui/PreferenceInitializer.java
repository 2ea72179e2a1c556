/*
 * Sets the default value of the single boolean builder preference in the UI plugin's preference
 * store.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store= SystemBuilderUIPlugin.getDefault().getPreferenceStore();

		// setDefault changes only the fallback value, so any value the user has stored still takes
		// precedence over this false.
		store.setDefault("QNX_BUILDER_IGNORE_STAGING_AREA", false);
	}

}
