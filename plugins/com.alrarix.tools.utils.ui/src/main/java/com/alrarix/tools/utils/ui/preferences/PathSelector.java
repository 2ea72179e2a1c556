package com.alrarix.tools.utils.ui.preferences;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.ui.dialogs.WorkspaceFileSelectionDialog;
import com.alrarix.tools.utils.ui.dialogs.WorkspaceFolderSelectionDialog;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Holds one path string and opens file-system or workspace dialogs seeded from it. Multi-selection
 * is on by default, and several chosen paths come back joined into one string.
 */
public class PathSelector {

	/**
	 * Joins several selected paths into the single string returned by the browse methods.
	 */
	private static final char PATHS_SEPARTOR = ';';

	boolean directoryOnly;

	/** the path this component displays */
	private String path;

	/** the title for the selection dialog */
	private String selectionDialogTitle;

	/** the text for the selection dialog */
	private String selectionDialogText;

	/** the file extension filter for file dialogs */
	private String[] extensions;

	private boolean fileOnly;

	private boolean allowMultiSelection = true;

	public PathSelector(String path, boolean directoryOnly, boolean fileOnly, String selectionDialogTitle,
			String selectionDialogText) {
		this.path = path;
		this.directoryOnly = directoryOnly;
		this.fileOnly = fileOnly;
		this.selectionDialogTitle = selectionDialogTitle;
		this.selectionDialogText = selectionDialogText;
	}

	/**
	 * Open a directory or file selection dialog depending on the settings of this component
	 * 
	 * @return the selected path as string, or <code>null</code> if the dialog was cancelled
	 */
	protected String handleBrowseFileSystem() {
		String result = null;
		// directoryOnly wins over fileOnly. The directory dialog yields one path and ignores the
		// extensions and multi-selection settings.
		if (directoryOnly) {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(getLocation());
			dialog.setText(selectionDialogTitle);
			dialog.setMessage(selectionDialogText);
			result = dialog.open();
		} else {
			// Only with SWT.MULTI can the dialog return more than one name from getFileNames.
			int dlgStyle = SWT.NONE;
			if (allowMultiSelection) {
				dlgStyle |= SWT.MULTI;
			}

			FileDialog dialog = new FileDialog(getShell(), dlgStyle);
			dialog.setFileName(getLocation());
			dialog.setText(selectionDialogTitle);
			dialog.setFilterExtensions(this.extensions);
			// open() returns null on cancel, which leaves result null.
			if (dialog.open() != null) {
				if (dialog.getFilterPath() != null) {
					// prefix every selected file name with the selected folder
					IPath filterPath = new Path(dialog.getFilterPath()).addTrailingSeparator();
					// Example: filter path /home/u/src with names a.c and b.c gives
					// "/home/u/src/a.c;/home/u/src/b.c". The trailing separator keeps folder and
					// name apart.
					result = Joiner.on(PATHS_SEPARTOR).join(
							Iterables.transform(Arrays.asList(dialog.getFileNames()),
									Functions2.prepend(filterPath.toOSString())));
				} else {
					// With no filter path, the bare file names are joined unchanged.
					result = Joiner.on(PATHS_SEPARTOR).join(dialog.getFileNames());
				}
			}
		}
		return result;
	}

	/**
	 * Returns the shell of the active workbench window.
	 * 
	 * @return the shell, or <code>null</code> if there is no active workbench window
	 */
	public Shell getShell() {
		// The SWT dialogs in handleBrowseFileSystem reject a null parent, so they need an active
		// workbench window.
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (win != null) {
			return win.getShell();
		}
		return null;
	}

	/**
	 * Creates a selection dialog showing the workspace. The selected resource is this
	 * text fields value when the OK button is pressed.  An existing selection in the text
	 * is preselected in the selection dialog
	 * 
	 * @return the selected resulting as string
	 */
	protected String handleBrowseWorkspace() {
		WorkspaceFileSelectionDialog dialog;
		// Extensions and fileOnly apply only in file mode. The folder dialog gets neither.
		if (directoryOnly) { // directory
			dialog = new WorkspaceFolderSelectionDialog(getShell());
		} else { // file
			dialog = new WorkspaceFileSelectionDialog(getShell(), fileOnly);
			dialog.setFileExtensions(this.extensions);
		}
		dialog.setTitle(this.selectionDialogTitle);
		dialog.setMessage(this.selectionDialogText);
		dialog.setAllowMultiple(allowMultiSelection);
		// A cancelled dialog returns null and leaves the stored path as it was.
		dialog.setInitialSelection(getPath());
		if (dialog.open() == Window.OK) {
			return dialog.getStringResult();
		}
		return null;
	}

	/**
	 * Returns the actual container from the text field
	 * 
	 * @return the selected container
	 */
	protected IContainer getContainer() {
		// Falls back to the workspace root whenever the path is empty, cannot be resolved, or
		// names something that is not a container.
		String path = getLocation();
		if (path.length() > 0) {
			Object o = null;
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// The variable is expanded to a file-system location first and then mapped back to a
			// container. The first match wins when a location appears under several projects. A
			// failed substitution falls through to the root.
			if (path.startsWith("${workspace_loc:")) { //$NON-NLS-1$
				IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
				try {
					path = manager.performStringSubstitution(path, false);
					IContainer[] containers = root.findContainersForLocation(new Path(path));
					if (containers.length > 0) {
						o = containers[0];
					}
				} catch (CoreException e) {
					//ignore
				}
			} else {
				// Any other path is looked up relative to the workspace root.
				o = root.findMember(path);
			}
			if (o instanceof IContainer) {
				return (IContainer) o;
			}
		}
		return ResourcesPlugin.getWorkspace().getRoot();

	}

	/**
	 * Returns the path used as the starting location of the selection dialogs
	 * 
	 * @return the current path
	 */
	private String getLocation() {
		return path;
	}

	/**
	 * get the path
	 * 
	 * @return the current path
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * set a new path, this is used a the initial selection in the selection dialog
	 * 
	 * @param path the new path
	 */
	public final void setPath(String path) {
		this.path = path;
	}

	public void setFileExtensions(String[] exts) {
		this.extensions = exts;
	}

	/**
	 * @param allowMultiSelection the allowMultiSelection to set
	 */
	public void setAllowMultiSelection(boolean allowMultiSelection) {
		this.allowMultiSelection = allowMultiSelection;
	}

	/**
	 * @return the allowMultiSelection
	 */
	public boolean isAllowMultiSelection() {
		return allowMultiSelection;
	}

	/**
	 * convert a (maybe) substituted path to a file, if the substitution fails, a file with an empty name will be returned
	 * 
	 * @param stringValue the path, possibly containing variables
	 * @return the resulting file
	 */
	public static File getFile(String stringValue) {
		// The one-argument substitution treats undefined variables as errors, unlike getContainer.
		// Any such failure yields a File with an empty name rather than an exception.
		String string = stringValue;
		try {
			string = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string);
		} catch (CoreException e) {
			return new File(""); //$NON-NLS-1$
		}
		return new File(string);
	}
}
