/*
 * A workbench preference page with four check boxes, each bound to a boolean key in the
 * memory-analysis UI plug-in's preference store. The workbench calls init before the page's
 * controls are built, so each box loads its value from that store and saves it there.
 */
package com.alrarix.tools.ide.mat.internal.ui.preferences;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * What the rows of the Memory Backtrace view show; the view relabels when these keys change.
 */
public class BacktraceViewPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public BacktraceViewPreferencePage() {
		// GRID lays the field editors out in the parent's grid, one check box per row.
		super(GRID);
	}

	public void createFieldEditors() {
		// The & before a letter in each label marks its keyboard mnemonic.
		addField(new BooleanFieldEditor("backtrace.showFunction", "Show &function", getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("backtrace.showAddress", "Show &address", getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("backtrace.showBinary", "Show &binary", getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("backtrace.showFullPath", "Show full file &path", getFieldEditorParent())); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(MATUIPlugin.getDefault().getPreferenceStore());
		setDescription("Set Memory Backtrace View preferences"); //$NON-NLS-1$
	}
}
