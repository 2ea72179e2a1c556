package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing which DLLs to add to a System Builder
 * image.
 */
public class AddDllDialog extends BaseAddDialog {

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param image		The present selected image from the Builder Tree.
	 */
	public AddDllDialog(Shell parent, IProject project, String image) {
		super(parent, project, image);
	}

	protected String getItemType() {
		return "dll";
	}

	public String getMessage() {
		return "Add a new DLL to your project.";
	}

	protected String getTitle() {
		return "Add New DLL";
	}

	protected String getDefaultFileLocation() {
		// Install location shown when the caller sets no image location; the user can change it in
		// the image selection panel.
		return "/lib/dll";
	}
}
