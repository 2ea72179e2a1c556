package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing which generic files to add to a System Builder
 * image.
 */
public class AddFileDialog extends BaseAddDialog {

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param image		The present selected image from the Builder Tree.
	 */
	public AddFileDialog(Shell parent, IProject project, String image) {
		super(parent, project, image);
	}

	protected String getItemType() {
		// Used to pick the icon, the files FileFinder lists, and the item type created in the
		// model.
		return "file";
	}

	public String getMessage() {
		return "Add a new file to your project.";
	}

	protected String getTitle() {
		return "Add New File";
	}

	protected String getDefaultFileLocation() {
		return "/etc";
	}
}
