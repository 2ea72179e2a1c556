/*
 * Asks the user for an output file with an SWT save dialog and, if the file exists, asks whether
 * to overwrite it, append to it or cancel. The result is a FileSelection holding the chosen path
 * and the append choice, or null when the user cancels. flags can disable Append, and postFix
 * changes which path is checked for existence.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.export;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileSelectionPrompter {
	
	/**
	 * When this bit is set in flags, the Append button is disabled.
	 */
	public static final int FLAG_NO_APPEND = 0x01;
	
	public static class FileSelection {
		public FileSelection(IPath p, boolean a) {
			path = p;
			append = a;
		}

		public IPath path;
		public boolean append;
	}

	/**
	 * MessageDialog gives each button the index of its label in prompts as its id, so Overwrite is
	 * 0, Append is 1 and Cancel is 2. Index 0, Overwrite, is the default button.
	 */
	static class OverwriteDialog extends MessageDialog 
	{
		public static final int OVERWRITE = 0;
		public static final int APPEND    = 1;
		public static final int NEW_CANCEL    = 3;
		
		private static String[] prompts = new String[] {
			"Overwrite", //$NON-NLS-1$
			"Append",    //$NON-NLS-1$
			"Cancel",    //$NON-NLS-1$
		};
		
		private int flags;
	
		public OverwriteDialog(Shell parent, int flags) {
			super(parent, 
					"File exists", //$NON-NLS-1$
					null, 
					"The specified file exists, what would you like to do?", //$NON-NLS-1$ 
					MessageDialog.QUESTION, 
					prompts, 
					0);
			this.flags = flags;
		}
	
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// Disables only the Append button; Overwrite and Cancel stay available.
			if ((flags & FLAG_NO_APPEND) != 0) {
				Button but = getButton(APPEND);
				but.setEnabled(false);
			}
		}
	}
	
	public static FileSelection getOutputPath(Shell parent, int flags, String postFix) throws Exception {
		FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
	
		String filename = fileDialog.open();

		if (filename == null) {
			return null;
		}
		
		boolean append = false;
		
		IPath outputPath = new Path(filename);
		
		IPath testOutputPath;
		
		// With a postFix, the extension is removed, postFix is added as a further path segment,
		// and the extension is put back. For example, a chosen path of /tmp/out.csv with postFix
		// "a" is checked as /tmp/out/a.csv.
		if (postFix == null) {
			testOutputPath = outputPath;
		}
		else {
			String ext = outputPath.getFileExtension();
			testOutputPath = outputPath.removeFileExtension().append(postFix);
			if (ext != null) {
				testOutputPath = testOutputPath.addFileExtension(ext);
			}
		}
		
		File file = new File(testOutputPath.toOSString());
		if (file.exists()) {
			OverwriteDialog dialog = new OverwriteDialog(parent, flags);
			// Overwrite leaves append false and Append sets it to true. Any other result,
			// including Cancel or closing the dialog, returns null.
			switch( dialog.open() ) {
			case OverwriteDialog.OVERWRITE:
				break;
			case OverwriteDialog.APPEND:
				append = true;
				break;
			default:
				return null;
			}
		}
		// Returns the path the user chose, even when a postFix path was the one checked.
		return new FileSelection(outputPath, append);
	}
}
