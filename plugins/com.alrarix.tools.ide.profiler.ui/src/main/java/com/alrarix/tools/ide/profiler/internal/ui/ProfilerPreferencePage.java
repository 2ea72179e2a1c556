/*
 * A preference page with one checkbox for the reuse-editor setting, backed by the UI plug-in's
 * preference store. initDefaults gives that setting its default of true.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.ui.IProfilerUIConstants;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Application profiler preferences.
 */
public class ProfilerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ProfilerPreferencePage() {
		super(GRID);
		// The store must be set before createFieldEditors runs, because the field editor loads
		// from and saves to this store.
		setPreferenceStore(ProfilerUIPlugin.getDefault().getPreferenceStore());
	}

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(IProfilerUIConstants.PREF_REUSE_EDITOR, true);
	}

	protected void createFieldEditors() {
		// The label is looked up in the plug-in bundle. A missing entry shows the key itself.
		addField(new BooleanFieldEditor(IProfilerUIConstants.PREF_REUSE_EDITOR,
				ProfilerUIPlugin.getResourceString("ProfilerPreferencePage.reuse_editor"), getFieldEditorParent())); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench) {
	}
}
