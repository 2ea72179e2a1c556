/*
 * Creates a new file in a folder taken from the selection or, when nothing is selected, from the
 * folder a table viewer currently shows. run resolves the target folder and prompts for a name
 * that a validator checks against the folder's members. It then creates the file under a busy
 * cursor and tells the viewer about it. getSelection and isApplicable supply the empty-selection
 * fallback through getContainerResource, and FsysCreateFolderAction inherits both.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysInputDlg;
import com.alrarix.tools.ide.fsys.ui.FsysTableContentProvider;

import java.io.IOException;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Action class used to create new file (on selected QNX resources).
 */
public class FsysCreateFileAction extends FsysSelectionListenerAction {
	/**
	 * Message keys looked up through Messages; the folder subclass declares its own private keys
	 * with the same names.
	 */
	private static final String TEXT_DLG_TITLE = "FsysCreateFileAction.dlg_title";	//$NON-NLS-1$
	private static final String TEXT_DLG_MSG = "FsysCreateFileAction.dlg_msg";	//$NON-NLS-1$
	private static final String TEXT_ERR_MSG = "FsysCreateFileAction.err_msg";	//$NON-NLS-1$
	private static final String TEXT_ERR_TITLE = "FsysCreateFileAction.err_title";	//$NON-NLS-1$
	private static final String TEXT_ERR_CREATE = "FsysCreateFileAction.err_create";	//$NON-NLS-1$

	/**
	 * Create a new instance.
	 */
	public FsysCreateFileAction(StructuredViewer viewer) { 
		super(viewer, 23);
	}
	public FsysCreateFileAction(StructuredViewer viewer,String title) { 
		super(viewer, title, 23 );
	}
	public FsysCreateFileAction(StructuredViewer viewer,String title, ImageDescriptor image) { 
		super(viewer, title, image, 23 );
	}
	
	public void run() {
		// setup initial data
		IFsysResource[] resources = getSelection();
		final FsysFolderResource parent;
		// Only the first selected resource decides the target: a file yields its parent folder,
		// anything else is cast to a folder.
		if (resources[0] instanceof FsysFileResource) {
			parent = (FsysFolderResource)resources[0].getParent();
		} else {
			parent = (FsysFolderResource)resources[0];
			// The folder is closed and reopened before prompting, so the validator's getMember
			// calls run against a freshly opened folder. If reopening fails, the error is shown
			// and no prompt appears.
			parent.close();
			try {
				parent.open(3);
			} catch (IOException e) {
				ErrorDialog.openError( getShell(), 
					Messages.getString(TEXT_ERR_TITLE), 
					Messages.getString(TEXT_ERR_CREATE), 
					new Status( Status.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null)); //$NON-NLS-1$
				return;
			}
		}
		// prompt user for new resource name
		FsysInputDlg dlg = new FsysInputDlg(getShell(), 
			Messages.getString(TEXT_DLG_TITLE), 
			Messages.getString(TEXT_DLG_MSG),
			"", //$NON-NLS-1$
			new IInputValidator() {
				// Returns null to accept the name, the err_msg text when a member of that name
				// exists, or the IOException message when the lookup fails, which also blocks the
				// name.
				public String isValid(String newText) {
					String reply = null;
					try {
						if (parent.getMember(newText) != null) {
							reply = Messages.getString(TEXT_ERR_MSG);
						}
					} catch (IOException e) {
						reply = e.getMessage();
					}
					return reply;
				}
			}, "IMAGE_LARGE_FILE");
		if ( Window.CANCEL != dlg.open() ) {
			// create the new resource
			final String name = dlg.getValue();
			// showWhile runs the runnable on the calling UI thread with a busy cursor until it
			// returns, so the error dialog inside can open directly.
			BusyIndicator.showWhile( getShell().getDisplay(), new Runnable() {
				public void run() {
					try {
						// Octal literal: 0666 is 438 decimal, not 666.
						int perms = 0666;
						IFsysResource newFile = parent.createFile(name, perms);
						// The viewer is notified only after a successful create; on failure an
						// error is shown and nothing is refreshed.
						notifyResourceChanged( getViewer(), new IFsysResource[] {newFile}, 1);
					} catch (IOException e) {
						ErrorDialog.openError( getShell(), Messages.getString(TEXT_ERR_TITLE), 
							Messages.getString(TEXT_ERR_CREATE), new Status( Status.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null)); //$NON-NLS-1$
					}
				}
			} );
		}
	}
	/**
	 * Returns <code>true</code> when an appropriate selection 
	 * has been made or when a table viewer shows a current container.
	 * @return whether this action is applicable
	 */
	public boolean isApplicable() {
		// With a non-empty selection the superclass rules decide. Otherwise the action applies
		// only to a table viewer that currently shows a folder.
		if (!selection.isEmpty()) {
			return super.isApplicable();
		} else if (getViewer() instanceof TableViewer && getContainerResource() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the current container resource.
	 */
	protected FsysFolderResource getContainerResource() {
		// Both casts require a TableViewer with an FsysTableContentProvider; isApplicable checks
		// the viewer type before calling this.
		TableViewer tableViewer = (TableViewer)getViewer();
		FsysTableContentProvider provider = (FsysTableContentProvider)tableViewer.getContentProvider();
		return provider.getCurrentResource();
	}

	/**
	 * Returns the selection for this action.
	 *
	 * @return the selection for this action
	 */
	public IFsysResource[] getSelection() {
		IFsysResource[] resources = super.getSelection();
		// A null or empty selection is replaced by a one-element array holding the current folder.
		// If there is no current folder, the original null or empty value is returned unchanged.
		if (resources == null || resources.length == 0) {
			FsysFolderResource container = getContainerResource();
			if (container != null) {
				resources = new IFsysResource[] {container};
			}
		}
		return resources;
	}
}
