/*
 * Stand-in for CDT's AbstractToolSettingUI (CDT is not served): the base of the tool settings pages: field editors over the options of a tool or tool chain.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

public abstract class AbstractToolSettingUI extends FieldEditorPreferencePage {
	protected AbstractToolSettingUI() {
		super(GRID);
		setPreferenceStore(ToolSettingsPrefStore.getDefault());
	}

	/** Re-reads every field from the store. */
	public void updateFields() {
		initialize();
	}
}
