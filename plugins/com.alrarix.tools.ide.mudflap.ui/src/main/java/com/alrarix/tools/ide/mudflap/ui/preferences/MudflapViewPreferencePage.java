/*
 * Builds the preference page for the violations view. init points the page at the plug-in's
 * preference store. createFieldEditors then adds two checkboxes and one integer field, bound to
 * the keys in PreferenceConstants, so the base page loads, saves and restores defaults for them
 * through that store.
 */
package com.alrarix.tools.ide.mudflap.ui.preferences;

import com.alrarix.tools.ide.mudflap.ui.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MudflapViewPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Runs before the page's controls are built, so the store is already set when the field
	 * editors are created and load their values.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Set Mudflap Violations View Preferences"); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		this.addField(new BooleanFieldEditor(
				PreferenceConstants.PREF_SHOW_FULL_PATH,
				"Show full path", getFieldEditorParent())); //$NON-NLS-1$
		this.addField(new BooleanFieldEditor(
				PreferenceConstants.PREF_SHOW_MUDFLAP_TRACE,
				"Show backtrace in mudflap library itself", getFieldEditorParent())); //$NON-NLS-1$

		// The last argument limits the text field to five characters, and the editor refuses text
		// that is not a whole number.
		this.addField(new IntegerFieldEditor(
				PreferenceConstants.PREF_DUP_MAX,
				"Number of duplicate violations to keep", getFieldEditorParent(), 5)); //$NON-NLS-1$
	}
}
