package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for adding one symbolic link, using the symlink panel and its link name and target
 * instead of the file list.
 */
public class AddSymlinkDialog extends BaseAddDialog {

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param image		The present selected image from the Builder Tree.
	 */
	public AddSymlinkDialog(Shell parent, IProject project, String image) {
		super(parent, project, image);
	}

	protected String getItemType() {
		return "symlink";
	}

	public String getMessage() {
		return "Add a new symbolic link to your project.";
	}

	protected String getTitle() {
		return "Add New Symbolic Link";
	}

	protected String getDefaultFileLocation() {
		return "/";
	}
	
	protected int getPanelType() {
		return BaseAddDialog.PANEL_TYPE_SYMLINK;
	}
}
