package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A checked list of folders; Add and Edit pick a folder in a directory dialog.
 */
public class FolderListCheckedFieldEditor extends UserListCheckedFieldEditor {

	public FolderListCheckedFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected Object[] addValues() {
		String folder = chooseFolder(null);
		return folder == null ? null : new Object[] { folder };
	}

	@Override
	protected String editValue(String item) {
		return chooseFolder(item);
	}

	/**
	 * Brings the buttons in line with the selection, e.g. after the editor was enabled.
	 */
	public void updateWidgetEnablements() {
		selectionChanged();
	}

	private String chooseFolder(String initial) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setFilterPath(initial);
		return dialog.open();
	}
}
