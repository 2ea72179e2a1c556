/*
 * Add action for an inline file. run creates a "file" item for the image named by getImageName,
 * opens InlineDataPresentationDlg on it with the image location as the target path, and adds the
 * item to the model only when the user presses OK. Enablement follows the single-row rule of the
 * other add actions.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.ui.InlineDataPresentationDlg;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TreeItem;

public class ActionNewInlineFile extends BaseEditorAction {
	public ActionNewInlineFile() {
		this("Inline File");
	}
	public ActionNewInlineFile(String text) {
		super(text);
		setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("inline"));
	}

	protected BaseAddDialog createDialog() {
		return null;
	}
	
	public void run() {
		IBuilderModel model = this.getBuilderModel();
		IBuilderImage image = model.getImage(getImageName());
		// The item is created before the dialog so the dialog can edit it. addItem below is
		// reached only on OK, so cancelling never adds the item.
		FileItem fi = (FileItem) model.createItem("file", image);
		InlineDataPresentationDlg dialog = new InlineDataPresentationDlg(this.getProject(), fi, getShell());
		// The target path is set after construction and before open, so the dialog starts with the
		// image location filled in.
		dialog.setTargetPath(this.getImageLocation());
		int answer = dialog.open();
		if (answer == Window.OK) {
			model.addItem(fi);
		}
	}
	
	public boolean setCurrentSelection(TreeItem[] selection) {
		// Exactly one row is required. That row is accepted by the base check or, failing that, by
		// the type check on its data.
		if(selection.length == 1) {
			if( super.setCurrentSelection(selection) ||
					checkEnablementForType(selection[0].getData()))
				return true;
		} else {
			this.setEnabled(false);
		}
		return false;
	}
	
}
