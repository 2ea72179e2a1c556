/*
 * Preference page with one grouped field editor that chooses whether the Add Library wizard
 * prompts before it applies build settings. The constructor binds the page to the plugin's
 * preference store before the field editors are created, so the nested editor reads and writes
 * that store.
 */
package com.alrarix.tools.ide.bbt.internal.ui.preferences;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.ui.preferences.AlwaysNeverBooleanFieldEditor;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AddLibraryPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    public AddLibraryPreferencePage() {
        super(Messages.AddLibraryPreferencePage_title, FieldEditorPreferencePage.FLAT);
        setPreferenceStore(BBTUIPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        // The group gets an empty name. The nested always/never editor is added with this outer
        // page as its second argument and keeps its value under
        // KEY__DONT_PROMPT_APPLY_PROJECT_SETTINGS.
        addField(new GroupFieldEditor("", Messages.AddLibraryPreferencePage_buildSettingsGroup, getFieldEditorParent()) { //$NON-NLS-1$
            @Override
            public void createFieldEditors() {
                // Information/warning dialogs
                addField(
                        new AlwaysNeverBooleanFieldEditor(
                                PreferenceConstants.KEY__DONT_PROMPT_APPLY_PROJECT_SETTINGS,
                                Messages.AddLibraryPreferencePage_confirmApplyBuildSettings,
                                getFieldEditorParent()), AddLibraryPreferencePage.this);
            }
        });
    }

    public void init(IWorkbench workbench) {
    }
}
