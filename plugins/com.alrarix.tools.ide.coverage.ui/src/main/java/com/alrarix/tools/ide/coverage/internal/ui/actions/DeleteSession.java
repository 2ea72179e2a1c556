/*
 * Deletes the coverage sessions selected in a CoverageViewer after the user confirms. Selected
 * items that are not sessions are ignored, and the action is enabled while at least one session is
 * selected. run() deletes the sessions inside one workspace operation under a forked, cancelable
 * progress dialog. A failure is then mapped to an error dialog based on its status.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageViewer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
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

public class DeleteSession extends SelectionListenerAction {

    protected CoverageViewer viewer;

    public static String ID = CoverageUIPlugin.getUniqueIdentifier()
            + ".deleteCoverageSession";

    public DeleteSession(CoverageViewer viewer) {
        super("Delete");
        setToolTipText("Delete Session");
        setId(ID);
        this.viewer = viewer;
    }

    /**
     * Called only after canDelete, so the list is not empty. One session is named, and
     * MessageFormat turns the doubled apostrophes into single quotes around its name. Three
     * sessions give "delete these 3 sessions?".
     */
    boolean confirmDelete() {
        final String title;
        final String msg;
        final List sessions = getSessionsToDelete();
        if (sessions.size() == 1) {
            title = "Confirm Coverage Session Delete";
            ICoverageSession session = (ICoverageSession) sessions.get(0);
            msg = MessageFormat.format(
                            "Are you sure you want to delete  ''{0}''?",
                            new Object[] {session.getName()});
        } else {
            title = "Confirm Multiple Coverage Session Delete";
            msg = MessageFormat
                    .format("Are you sure you want to delete these {0} sessions?",
                            new Object[] {new Integer(sessions.size())});
        }
        return MessageDialog.openQuestion(viewer.getControl().getShell(),
                title, msg);
    }

    public void run() {
        // The question is asked only when a session is selected; with none, the empty list below
        // ends the method instead.
        if (canDelete() && !confirmDelete()) {
            return;
        }
        final List sessionsToDelete = getSessionsToDelete();
        if (sessionsToDelete.size() == 0)
            return;
        try {
            IRunnableWithProgress op = new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException {
                    try {
                        // Wrapping the loop in IWorkspace.run groups the deletions into one
                        // workspace operation, so resource change notifications are batched.
                        CoverageUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {

							public void run(IProgressMonitor monitor)
									throws CoreException {
								// Each session gets one unit, handed to its delete as a one-tick
								// SubProgressMonitor; for 4 sessions the task has 4 units. A
								// failing delete stops the loop and leaves later sessions in
								// place, while done() still runs.
								monitor.beginTask("Deleting Sessions",
										sessionsToDelete.size());
								try {
									for (Iterator iterator = sessionsToDelete
											.iterator(); iterator.hasNext();) {
										ICoverageSession session = (ICoverageSession) iterator
												.next();
										session.delete(new SubProgressMonitor(monitor, 1));
									}
								} finally {
									monitor.done();
								}
							}
						}, monitor);
                    } catch (CoreException e) {
                        // Wrapped because IRunnableWithProgress.run may only throw
                        // InvocationTargetException; the catch below unwraps it.
                        throw new InvocationTargetException(e);
                    }
                }
            };
            new ProgressMonitorDialog(viewer.getControl().getShell())
                    .run(true, true, op);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof CoreException) {
                CoreException exception = (CoreException) t;
                IStatus status = exception.getStatus();
                IStatus children[] = status.getChildren();
                boolean outOfSyncError = false;
                // Only the direct children of the status are searched for OUT_OF_SYNC_LOCAL.
                for (int i = 0; i < children.length; i++) {
                    if (children[i].getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
                        outOfSyncError = true;
                        break;
                    }
                }
                if (outOfSyncError) {
                    ErrorDialog.openError(viewer.getControl().getShell(),
                            "Delete Session Error",
                            "Resource Out of sync from worksapce", status);
                } else {
                    // Other core failures go to the plugin's error dialog with an empty message
                    // and the status. Unlike non-core failures, they are not logged here.
                    CoverageUIPlugin.errorDialog(viewer.getControl()
                            .getShell(), "Delete Session Error", "", status);
                }
            } else {
                // Only non-core failures are logged. The dialog shows toString(), so the exception
                // class appears along with its message.
                CoverageUIPlugin.log(t);
                MessageDialog.openError(viewer.getControl().getShell(),
                        "Delete Session Error", MessageFormat.format(
                                "Internal Error: {0}", new Object[] {t
                                        .toString()}));
            }
        } catch (InterruptedException e1) {
        }
    }

    /**
     * @return list of session to be deleted
     */
    private List getSessionsToDelete() {
        // Keeps only ICoverageSession items, in selection order, so a mixed selection still
        // deletes its sessions.
        ArrayList sessionList = new ArrayList();
        for (final Iterator iterator = getStructuredSelection().iterator(); iterator
                .hasNext();) {
            final Object elem = iterator.next();
            if (elem instanceof ICoverageSession) {
                sessionList.add(elem);
            }
        }
        return sessionList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.SelectionListenerAction
     * #updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected boolean updateSelection(IStructuredSelection selection) {
        // Enabled when the base check passes and at least one selected item is a session.
        return super.updateSelection(selection) && canDelete();
    }

    private boolean canDelete() {
        if (getSessionsToDelete().size() == 0)
            return false;
        return true;
    }
}
