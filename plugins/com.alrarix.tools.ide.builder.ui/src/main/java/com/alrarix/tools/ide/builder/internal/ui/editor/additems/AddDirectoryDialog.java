package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for naming a new directory, shown with a single name box instead of the file list,
 * installed at "/" unless the caller gives another location.
 */
public class AddDirectoryDialog extends BaseAddDialog {

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param image		The present selected image from the Builder Tree.
	 */
	public AddDirectoryDialog(Shell parent, IProject project, String image) {
		super(parent, project, image);
	}

	protected String getItemType() {
		return "directory";
	}

	public String getMessage() {
		return "Add a new directory to your project.";
	}

	protected String getTitle() {
		return "Add New Directory";
	}

	protected String getDefaultFileLocation() {
		return "/";
	}
	
	protected int getPanelType() {
		return BaseAddDialog.PANEL_TYPE_DIRECTORY;
	}
}
