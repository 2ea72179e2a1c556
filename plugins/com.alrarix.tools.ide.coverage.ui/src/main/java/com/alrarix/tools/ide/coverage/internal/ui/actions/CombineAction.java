/*
 * Combines or copies the coverage sessions selected in a CoverageViewer into one new, named
 * session. The action is enabled only while every selected item is a session and all of them share
 * one factory ID. run() asks for a name and runs the core model's combine in a forked, cancelable
 * progress dialog. A failure becomes an error dialog chosen by the status it carries.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageViewer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.actions.SelectionListenerAction;

public class CombineAction extends SelectionListenerAction {

    protected CoverageViewer viewer;

    /**
     * Action id: the plugin identifier plus .combineCoverageSession.
     */
    public static String ID = CoverageUIPlugin.getUniqueIdentifier()
            + ".combineCoverageSession";

    public CombineAction(CoverageViewer viewer) {
        super("Combine/Copy Sessions...");
        setToolTipText("Combine/Copy Sessions");
        setId(ID);
        this.viewer = viewer;
    }

    /**
     * Precondition: there is at least one session, because sessions[0] is read. Each factory ID is
     * compared with the first; for IDs a, a, b the third one differs and false is returned.
     */
    private boolean checkMatchingSessions(ICoverageSession[] sessions) {
        String id = sessions[0].getFactoryID();
        for (int i = 1; i < sessions.length; i++) {
            if (!sessions[i].getFactoryID().equals(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single session also qualifies, which gives the copy case. An empty selection, or any item
     * that is not a session, returns false before getSelectedSessions is called.
     */
    private boolean canCombine() {
        List elements = super.getStructuredSelection().toList();
        if (elements.size() > 0) {
            Iterator iterator = elements.iterator();
            while (iterator.hasNext()) {
                if (!(iterator.next() instanceof ICoverageSession)) {
                    return false;
                }
            }
            ICoverageSession[] sessions = getSelectedSessions();
            if (checkMatchingSessions(sessions)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Valid only after canCombine has passed, because toArray into a session array fails on any
     * other element type.
     */
    private ICoverageSession[] getSelectedSessions() {
        return (ICoverageSession[]) getStructuredSelection().toList().toArray(
                new ICoverageSession[0]);
    }

    public void run() {
        if (canCombine()) {
            final ICoverageSession[] sessions = getSelectedSessions();
            // The first session's name is offered as the default; a cancelled dialog gives null
            // and nothing is combined.
            final String name = getNewSessionName(sessions[0]);
            if (name == null)
                return;
            try {
                IRunnableWithProgress op = new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException {
                        try {
                            // Runs off the UI thread because the dialog forks. A CoreException is
                            // wrapped because run may only throw InvocationTargetException, and
                            // done() runs even on failure.
                            CoverageCorePlugin.getDefault().getCoverageModel().combine(name, sessions, monitor);
                        } catch (CoreException e) {
                            throw new InvocationTargetException(e);
                        } finally {
                            monitor.done();
                        }

                    }
                };
                // The first true forks the operation and the second allows cancelling; a cancel
                // ends in the InterruptedException catch below, which shows nothing.
                new ProgressMonitorDialog(
                        viewer.getControl().getShell()).run(true, true, op);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                // Every failure is logged before a dialog is chosen.
                CoverageUIPlugin.log(t);
                if (t instanceof CoreException) {
                    CoreException exception = (CoreException) t;
                    IStatus status = exception.getStatus();
                    IStatus children[] = status.getChildren();
                    boolean outOfSyncError = false;
                    // Only the direct children of the status are checked, and the first
                    // OUT_OF_SYNC_LOCAL child selects the out-of-sync dialog.
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
                            outOfSyncError = true;
                            break;
                        }
                    }
                    if (outOfSyncError) {
                        ErrorDialog.openError(viewer.getControl().getShell(),
                                "Combine/Copy Sessions Error",
                                "Resource Out of sync from worksapce", status);
                    } else {
                        CoverageUIPlugin
                                .errorDialog(
                                        viewer.getControl().getShell(),
                                        "Combine/Copy Sessions Error",
                                        "The source file was modified amoung sessions being merged. \nSee log file for detail error.",
                                        status);
                    }
                } else {
                    // A failure that is not a CoreException shows the throwable's message in a
                    // generic error box.
                    MessageDialog.openError(viewer.getControl().getShell(),
                            "Combine/Copy Sessions Error",
                            MessageFormat.format("Internal Error: {0}",
                                    new Object[] {t.getMessage()}));
                }
            } catch (InterruptedException e1) {
            }
        }
    }

    /**
     * Returns the entered name, or null when the dialog closes with anything other than OK; the
     * dialog has no input validator.
     */
    private String getNewSessionName(ICoverageSession session) {
        InputDialog dialog = new InputDialog(viewer.getControl().getShell(),
                "Combine Coverage Session",
                "Enter a name for the new session", session.getName(), null);
        int result = dialog.open();
        if (result != Window.OK) {
            return null;
        }
        return dialog.getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.SelectionListenerAction
     * #updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected boolean updateSelection(IStructuredSelection selection) {
        // Enablement needs both the base check and canCombine, and canCombine reads the action's
        // stored structured selection rather than the argument.
        return super.updateSelection(selection) && canCombine();
    }
}
