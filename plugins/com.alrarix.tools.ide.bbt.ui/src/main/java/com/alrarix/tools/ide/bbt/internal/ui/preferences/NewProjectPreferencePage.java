/*
 * Preference page for the new-project wizard, with one checkbox in each of two groups:
 * "newProject.assetsFolder" and "newProject.publicIncludeFolder". The values are stored under the
 * instance scope of the bbt core plugin.
 */
package com.alrarix.tools.ide.bbt.internal.ui.preferences;

import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NewProjectPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public NewProjectPreferencePage() {
		super("New Project Wizard", FieldEditorPreferencePage.FLAT);
		// Uses the core plugin's qualifier, so the values are stored with that plugin's
		// preferences and not with this UI plugin's.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.alrarix.tools.ide.bbt.core")); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		addField(new GroupFieldEditor("","Packaging Options", getFieldEditorParent()) {
			@Override
			public void createFieldEditors() {
				// Passes NewProjectPreferencePage.this because inside the anonymous group "this"
				// is the group. Passing the page ties the checkbox to the page's store.
				addField(new BooleanFieldEditor("newProject.assetsFolder", //$NON-NLS-1$
						"Create a folder for assets", getFieldEditorParent()), NewProjectPreferencePage.this);
			}
		});
		addField(new GroupFieldEditor("","Library Projects", getFieldEditorParent()) {
			@Override
			public void createFieldEditors() {
				addField(new BooleanFieldEditor("newProject.publicIncludeFolder", //$NON-NLS-1$
						"Create a folder for public headers", getFieldEditorParent()), NewProjectPreferencePage.this);
			}
		});
	}

	public void init(IWorkbench workbench) {
	}

}
