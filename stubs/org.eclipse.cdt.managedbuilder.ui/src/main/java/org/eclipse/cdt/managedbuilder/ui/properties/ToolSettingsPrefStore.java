/*
 * Stand-in for CDT's ToolSettingsPrefStore (CDT is not served): the preference store of the tool settings pages: the configuration being edited.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.jface.preference.PreferenceStore;

public class ToolSettingsPrefStore extends PreferenceStore {
	private static final ToolSettingsPrefStore INSTANCE = new ToolSettingsPrefStore();
	private IConfiguration selectedConfig;

	public static ToolSettingsPrefStore getDefault() {
		return INSTANCE;
	}

	public IConfiguration getSelectedConfig() {
		return selectedConfig;
	}

	public void setSelection(IConfiguration config) {
		selectedConfig = config;
	}
}
