/*
 * Preference page for the memory traces view, built the same way as the problems page but bound to
 * the traces.showFullPath and traces.columns keys. init points it at the plugin's preference
 * store, which its field editors read and write.
 */
package com.alrarix.tools.ide.mat.internal.ui.preferences;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditorWithNumbers;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MemoryTracesViewPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

	public MemoryTracesViewPreferencePage() {
		super(GRID);
	}
	
    public void createFieldEditors() {

        addField(new BooleanFieldEditor("traces.showFullPath", "Show &full file path", getFieldEditorParent()));    //$NON-NLS-1$

        // The column selector is placed in the group's own field editor parent, cast to Group.
        addField(new GroupFieldEditor("", "Visible &Columns", getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$
			public void createFieldEditors() {
				addField(new ItemSelectorEditorWithNumbers("traces.columns", "", 
						(Group) getFieldEditorParent()), MemoryTracesViewPreferencePage.this);
			}
		});
        
        // max_rows is the same key the problems page edits, so a change on either page shows on
        // both.
        addField(new IntegerFieldEditor("max_rows", "Max rows: ", //$NON-NLS-1$
                getFieldEditorParent()));
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(MATUIPlugin.getDefault().getPreferenceStore());
        setDescription("Set Memory Events View preferences");         //$NON-NLS-1$
    }
}
