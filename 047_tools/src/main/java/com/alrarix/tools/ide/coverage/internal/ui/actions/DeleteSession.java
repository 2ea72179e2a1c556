/*
 * Implements a viewer action that deletes the selected coverage sessions after the user confirms.
 * run asks for confirmation, then deletes each session inside one workspace runnable, which in
 * turn runs in a forked, cancelable progress dialog. Progress is split into one unit per session.
 * Failures are reported by three rules: a CoreException with a child status marked out of sync
 * gets its own message, other CoreExceptions go to the plugin's error dialog, and anything else is
 * logged and shown.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageViewer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Deletes the selected coverage sessions. Enabled only when all selected
 * elements are sessions.
 */
public class DeleteSession extends SelectionListenerAction {
	/**
	 * Action ID, derived from the plugin identifier when the class is initialized.
	 */
	public static String ID = CoverageUIPlugin.getUniqueIdentifier() + ".deleteCoverageSession"; 
	
	protected CoverageViewer viewer;
	
	public DeleteSession(CoverageViewer viewer) {
		super("Delete");	
		setToolTipText("Delete Session");
		setId(ID);
		this.viewer = viewer;
	}
	
	/**
	 * The wording depends on the count. A single session is named in the message; otherwise the
	 * count is given, so three selected sessions produce "these 3 sessions".
	 */
	boolean confirmDelete() {
		List sessions= getSessionsToDelete();

		String title, msg;
		if (sessions.size() == 1) {
			title= "Confirm Coverage Session Delete";
			ICoverageSession session= (ICoverageSession) sessions.get(0);
			// In MessageFormat, two single quotes yield one literal quote, so the session name
			// appears wrapped in single quotes.
			msg = MessageFormat.format("Are you sure you want to delete  ''{0}''?", session.getName());
		} else {
			title= "Confirm Multiple Coverage Session Delete";
			msg = MessageFormat.format("Are you sure you want to delete these {0} sessions?", new Integer(sessions.size()));		
		}
		return MessageDialog.openQuestion(viewer.getControl().getShell(), title, msg);	
	}

	public void run() {
		// Confirmation is asked only when canDelete holds; answering no ends the action with
		// nothing deleted.
		if (canDelete()) {
			if (confirmDelete() == false) {
				return;
			}
		}
		
		final List sessionsToDelete = getSessionsToDelete();
		// An empty selection ends the action before any progress dialog opens.
		if (sessionsToDelete.size() == 0) {
			return;
		}
		
		try {
			IRunnableWithProgress op= new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException {
					try {
						// Running inside a workspace runnable groups all deletions into one
						// workspace operation, with pm passed in as its monitor.
						CoverageUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {
							public void run(IProgressMonitor monitor) throws CoreException {
								// Total work equals the session count, and each delete gets a
								// one-unit SubProgressMonitor. For example, four sessions give
								// four units, one per session.
								monitor.beginTask("Deleting Sessions", sessionsToDelete.size());
								try {
									for (Iterator iter = sessionsToDelete.iterator(); iter.hasNext();) {
										ICoverageSession session = (ICoverageSession)iter.next();
										session.delete(new SubProgressMonitor(monitor, 1));
									}
								} finally {
									// Always closes the task, even when a delete throws and stops
									// the loop.
									monitor.done();
								}
							}}, pm);
					} catch(CoreException e) {
						throw new InvocationTargetException(e);
					}
			}};
					
			new ProgressMonitorDialog(viewer.getControl().getShell()).run(true, true, op);

		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				CoreException ce= (CoreException)t;
				IStatus status= ce.getStatus();
				IStatus[] statuses = status.getChildren();
				boolean outOfSync = false;
				for (int ii = 0; ii < statuses.length; ++ii) {
					if (statuses[ii].getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
						outOfSync = true;
						break;
					}
				}
				if (outOfSync) {
					ErrorDialog.openError(viewer.getControl().getShell(), "Delete Session Error", "Resource Out of sync from worksapce", status);
				}
				else {
					// Unlike the out-of-sync case, no extra message text is given here.
					CoverageUIPlugin.errorDialog(viewer.getControl().getShell(), "Delete Session Error", "", status);
				}
			} else {
				CoverageUIPlugin.log(t);
				// toString is used, so the text includes the exception's class name as well as its
				// message.
				MessageDialog.openError(viewer.getControl().getShell(), "Delete Session Error", MessageFormat.format("Internal Error: {0}", t.toString()));
			}
		} catch (InterruptedException e) {
			// cancelled by user
		}
		
	}
	
	/**
	 * Returns the selection list unchanged, with no filtering.
	 */
	private List getSessionsToDelete() {
		return getSelectedElements();
	}

	/**
	 * The result sets the action's enabled state: enabled only for a non-empty selection made up
	 * entirely of sessions.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection)) {
			return false;
		}
		if (!canDelete()) {
			return false;
		}
		return true;
	}

	private boolean canDelete() {
		List list= getSelectedElements();
		if (list.size() <= 0) {
			return false;
		}
		for (Iterator iter= list.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof ICoverageSession))
				return false;
		}
		return true;
	}

	private List getSelectedElements() {
		return getStructuredSelection().toList();
	}
}
