/*
 * Add action for a new image. Instead of using an add dialog, run opens CreateNewImageDlg on the
 * editor's model with the current image name and does not examine the dialog result.
 * setCurrentSelection always returns true, so the action is enabled for any selection, including
 * an empty one.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.CreateNewImageDlg;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.swt.widgets.TreeItem;

public class ActionNewImage extends BaseEditorAction {
	public ActionNewImage() {
		this("Image");
	}
	public ActionNewImage(String text) {
		super(text);
		setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("image"));
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#createDialog()
	 */
	public BaseAddDialog createDialog() {
		// No add dialog is built here; run opens its own dialog.
		return null;
	}

	public void run() {
		// Both the editor and its model must be present, otherwise run does nothing.
		if(editor == null) return;

		final IBuilderModel model = editor.getModel();
		
		if(model == null) return;

		final CreateNewImageDlg dlg = new CreateNewImageDlg(model, getImageName(), this.editor.getSite().getShell());
		dlg.open();
	}
	
	public boolean setCurrentSelection(TreeItem[] selection){
		this.setEnabled(true);
		return true;
	}

}
