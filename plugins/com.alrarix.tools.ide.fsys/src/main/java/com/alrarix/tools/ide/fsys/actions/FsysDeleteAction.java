/*
 * Deletes the selected resources from their parent folders after a yes/no confirmation that lists
 * their names. The deletion runs forked in a progress dialog and stops at the first IOException,
 * which is kept and reported after the dialog closes. Afterwards the viewer is told only about the
 * resources deleted before any failure.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Deletes all the qnx resources held by this action, after prompting
 * the user for confirmation.
 */
public class FsysDeleteAction extends FsysSelectionListenerAction {
	private static final String TEXT_PREFIX = "FsysDeleteAction.";	//$NON-NLS-1$
	private static final String TEXT_DELETE_TITLE = "FsysDeleteAction.del_title";	//$NON-NLS-1$
	private static final String TEXT_DELETE_MSG = "FsysDeleteAction.del_msg";	//$NON-NLS-1$
	private static final String TEXT_DELETE_INFO = "FsysDeleteAction.del_info";	//$NON-NLS-1$
	private static final String TEXT_DELETE_ERR_TITLE = "FsysDeleteAction.del_err_title";	//$NON-NLS-1$

	/**
	 * Create a new instance.
	 */
	public FsysDeleteAction(StructuredViewer viewer) {
		super(viewer, 3);
	}
	public FsysDeleteAction(StructuredViewer viewer,String title) {
		super(viewer, title, 3);
	}
	public FsysDeleteAction(StructuredViewer viewer,String title, ImageDescriptor image) {
		super(viewer, title, image, 3);
	}
	
	public void run() {
		final IFsysResource[] resources = getSelection();
		// query user to confirm delete operation
		String msg = new String();
		for ( int i = 0; i < resources.length; i++) {
			// At most 11 names are listed (indexes 0 to 10). With 15 selected, the 12th pass
			// appends "..." right after the 11th name and stops.
			if ( i > 10 ) {
				msg = new StringBuffer(String.valueOf(msg)).append("...").toString(); //$NON-NLS-1$
				break;
			}
			if ( msg.length() > 0 ) {
				msg = new StringBuffer(String.valueOf(msg)).append(",\n").toString(); //$NON-NLS-1$
			}
			msg = new StringBuffer(String.valueOf(msg)).append( resources[i].getName() ).toString();
		}
		if (! MessageDialog.openQuestion(getShell(), 
			Messages.getString(TEXT_DELETE_TITLE), 
			new StringBuffer(String.valueOf(Messages.getString(TEXT_DELETE_MSG))).append("\n").append(msg).toString()) ) { //$NON-NLS-1$
			return;
		}
		// perform the delete operation
		final Exception[] exception = new Exception[1];
		exception[0] = null;
		final int[] deleted = new int[1];
		try {
			(new ProgressMonitorDialog(getShell())).run(true, true, new IRunnableWithProgress() {
				public void run( IProgressMonitor monitor ) {
					String monitorMsg = Messages.getString(TEXT_DELETE_INFO);
					// Total work equals the resource count, one unit per deleted resource.
					monitor.beginTask( monitorMsg, resources.length );
					try {
						for ( int i = 0; i < resources.length; i++) {
							monitor.setTaskName(new StringBuffer(String.valueOf(monitorMsg)).append(" ").append(resources[i].getName()).toString()); //$NON-NLS-1$
							// Each resource is deleted by name through its parent, which is cast
							// to a folder.
							FsysFolderResource parent = (FsysFolderResource)resources[i].getParent();
							parent.delete(resources[i].getName());
							// Counts successes in order; with five selected and the third failing,
							// deleted[0] ends at 2.
							deleted[0] = i + 1;
							monitor.worked(1);
						}
					} catch (IOException e) {
						exception[0] = e;
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Failures of the dialog run itself are only logged; the count gathered so far is
			// still used below.
			FsysPlugin.log(e);
		} catch (InterruptedException e) {
			FsysPlugin.log(e);
		}
		// notify viewer of resource change after delete operation
		IFsysResource[] removed = new IFsysResource[deleted[0]];
		System.arraycopy(resources, 0, removed, 0, deleted[0]);
		notifyResourceChanged(getViewer(), removed, 2);
		// display error (if one occurred) to the user
		if (exception[0] != null) {
			MessageDialog.openError(getShell(), 
				Messages.getString(TEXT_DELETE_ERR_TITLE), 
				exception[0].getMessage());
		}
	}
}
