/*
 * Preference page for the memory problems view, laid out as a grid with a full-path checkbox, a
 * group holding the visible-column selector, and a row limit. init points the page at the plugin's
 * preference store, which its field editors read and write under the keys the initializer gives
 * defaults.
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

public class MemoryProblemsViewPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	public MemoryProblemsViewPreferencePage() {
        super(GRID);
    }

	public void createFieldEditors() {
		addField(new BooleanFieldEditor("problems.showFullPath",
				"Show &full file path", getFieldEditorParent()));     //$NON-NLS-1$
		// The anonymous group builds its own child editor. The column selector is created with the
		// group's field editor parent cast to Group, so that parent must be a Group.
		addField(new GroupFieldEditor("", "Visible &Columns", getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$
			public void createFieldEditors() {
				addField(new ItemSelectorEditorWithNumbers("problems.columns", "", 
						(Group) getFieldEditorParent()), MemoryProblemsViewPreferencePage.this);
			}
		});
		// max_rows is the same key the memory traces page edits, so both pages change one shared
		// row limit.
		addField(new IntegerFieldEditor("max_rows", "Max rows: ", //$NON-NLS-1$
                getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(MATUIPlugin.getDefault().getPreferenceStore());
		setDescription("Set Memory Problems View preferences");         //$NON-NLS-1$
	}
}
