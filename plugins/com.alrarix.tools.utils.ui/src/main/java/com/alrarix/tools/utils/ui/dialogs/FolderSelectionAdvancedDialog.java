/*
 * Sets up the inherited file selection dialog for folders: each constructor runs the superclass
 * constructor first, then init sets the title and turns on directory-only mode.
 */
package com.alrarix.tools.utils.ui.dialogs;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FolderSelectionAdvancedDialog extends FileSelectionAdvancedDialog {

	public FolderSelectionAdvancedDialog(Shell parentShell) {
		super(parentShell);
		init();
	}

	public FolderSelectionAdvancedDialog(Shell shell, AbstractUIPlugin pl, String dialogId) {
		super(shell, pl, dialogId);
		init();
	}
	
	private void init() {
		setTitle("Folder Selection");
		setDirectoryOnly(true);		
	}
}
