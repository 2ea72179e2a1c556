package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing which binaries to add to a System Builder
 * image.
 */
public class AddBinaryDialog extends BaseAddDialog {

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param image		The present selected image from the Builder Tree.
	 */
	public AddBinaryDialog(Shell parent, IProject project, String image) {
		super(parent, project, image);
	}

	protected String getItemType() {
		// The item type string picks the row icon, the kind of file FileFinder searches for, and
		// the kind of item createItem builds.
		return "binary";
	}

	public String getMessage() {
		return "Add a new binary executable to your project.";
	}

	protected String getTitle() {
		return "Add New Binary";
	}

	protected String getDefaultFileLocation() {
		// Install location shown when the caller sets no image location of its own.
		return "/bin";
	}
}
