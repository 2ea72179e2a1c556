/*
 * Add action for a plain file item. It opens AddFileDialog for the editor's project and the
 * current image name. It accepts only a single selected row, and that row must pass either the
 * base selection check or the type check.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.internal.ui.editor.additems.AddFileDialog;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.swt.widgets.TreeItem;

public class ActionNewFile extends BaseEditorAction {
	public ActionNewFile() {
		this("File");
	}
	public ActionNewFile(String text) {
		super(text);
		setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("file"));
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#createDialog()
	 */
	protected BaseAddDialog createDialog() {
		return new AddFileDialog(this.getShell(), this.getProject(), getImageName());
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#setCurrentSelection(org.eclipse.swt.widgets.TreeItem[])
	 */
	public boolean setCurrentSelection(TreeItem[] selection) {
		if(selection.length == 1) {
			// Short-circuit order: the type check runs only when the base check returns false, and
			// a true from either accepts the row.
			if( super.setCurrentSelection(selection) ||
					checkEnablementForType(selection[0].getData()))
				return true;
		} else {
			// Any selection size other than one disables the action.
			this.setEnabled(false);
		}
		return false;
	}
}
