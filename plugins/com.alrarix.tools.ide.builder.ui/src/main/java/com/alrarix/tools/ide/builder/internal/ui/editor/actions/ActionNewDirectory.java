/*
 * Add action for a directory item. It opens AddDirectoryDialog for the editor's project and the
 * current image name. Like the other add actions, it applies only to a single selected row that
 * the base check or the type check accepts.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.internal.ui.editor.additems.AddDirectoryDialog;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.swt.widgets.TreeItem;

public class ActionNewDirectory extends BaseEditorAction {
	public ActionNewDirectory() {
		this("Directory");
	}
	public ActionNewDirectory(String label) {
		super(label);
		setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("directory"));
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#setCurrentSelection(org.eclipse.swt.widgets.TreeItem[])
	 */
	public boolean setCurrentSelection(TreeItem[] selection) {
		if(selection.length == 1) {
			// The type check runs only when the base check rejects the selection; true from either
			// one accepts the row.
			if( super.setCurrentSelection(selection) ||
					checkEnablementForType(selection[0].getData()))
				return true;
		} else {
			// Zero rows or several rows disable the action outright.
			this.setEnabled(false);
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#createDialog()
	 */
	protected BaseAddDialog createDialog() {
		return new AddDirectoryDialog(this.getShell(), this.getProject(), getImageName());
	}
}
