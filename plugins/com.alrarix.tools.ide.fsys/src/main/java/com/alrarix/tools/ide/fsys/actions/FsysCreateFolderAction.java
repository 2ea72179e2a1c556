/*
 * Creates a new folder the same way FsysCreateFileAction creates a file, differing only in message
 * keys, the creation call and its mode value. It inherits the empty-selection fallback in
 * getSelection and the isApplicable rules. So run can work from the folder a table viewer shows
 * when nothing is selected.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysInputDlg;

import java.io.IOException;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Action class used to create new folder (on selected QNX resources).
 */
public class FsysCreateFolderAction extends FsysCreateFileAction {
	/**
	 * The parent's keys of the same names are private and not visible here, so run below reads
	 * these folder-specific ones.
	 */
	private static final String TEXT_DLG_TITLE = "FsysCreateFolderAction.dlg_title";	//$NON-NLS-1$
	private static final String TEXT_DLG_MSG = "FsysCreateFolderAction.dlg_msg";	//$NON-NLS-1$
	private static final String TEXT_ERR_MSG = "FsysCreateFolderAction.err_msg";	//$NON-NLS-1$
	private static final String TEXT_ERR_TITLE = "FsysCreateFolderAction.err_title";	//$NON-NLS-1$
	private static final String TEXT_ERR_CREATE = "FsysCreateFolderAction.err_create";	//$NON-NLS-1$

	/**
	 * Create a new instance.
	 */
	public FsysCreateFolderAction(StructuredViewer viewer) { 
		// Delegating to the parent constructors passes the parent's value 23 on to the base class.
		super(viewer);
	}
	public FsysCreateFolderAction(StructuredViewer viewer,String title) { 
		super(viewer, title);
	}
	public FsysCreateFolderAction(StructuredViewer viewer,String title, ImageDescriptor image) { 
		super(viewer, title, image );
	}
	
	public void run() {
		// setup initial data
		IFsysResource[] resources = getSelection();
		final FsysFolderResource parent;
		// The first selected resource picks the folder exactly as in the parent: a file gives its
		// parent, otherwise the resource itself is closed and reopened before prompting.
		if (resources[0] instanceof FsysFileResource) {
			parent = (FsysFolderResource)resources[0].getParent();
		} else {
			parent = (FsysFolderResource)resources[0];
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
				public String isValid(String newText) {
					String reply = null;
					try {
						// A name is rejected while any member of the folder already uses it.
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
			BusyIndicator.showWhile( getShell().getDisplay(), new Runnable() {
				public void run() {
					try {
						// Octal literal: 0777 is 511 decimal.
						int perms = 0777;
						IFsysResource newFolder = parent.createFolder(name, perms);
						// The viewer hears about the new folder only after createFolder succeeds.
						notifyResourceChanged( getViewer(), new IFsysResource[] {newFolder}, 1);
					} catch (IOException e) {
						ErrorDialog.openError( getShell(), Messages.getString(TEXT_ERR_TITLE), 
							Messages.getString(TEXT_ERR_CREATE), new Status( Status.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null)); //$NON-NLS-1$
					}
				}
			} );
		}
	}
}
