/*
 * Deletes the selected analysis sessions after the user confirms. It is enabled when the selection
 * is non-empty and every element is an analysis session. The deletes run one by one inside a modal
 * progress dialog, and the viewer is refreshed afterwards. A CoreException from any delete stops
 * the loop, is wrapped so it can leave the progress runnable, and is reported in an error dialog.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Deletes the selected analysis sessions, with their session folders, after asking.
 */
public class ActionDeleteSession extends SelectionListenerAction {

	private StructuredViewer fViewer;

	public ActionDeleteSession(StructuredViewer viewer) {
		super(Messages.getString("ActionDeleteSession.label")); //$NON-NLS-1$
		fViewer = viewer;
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		if (selection.isEmpty()) {
			return false;
		}
		// One non-session element, for example a child element selected together with two
		// sessions, disables the action.
		for (Iterator it = selection.iterator(); it.hasNext();) {
			if (!(it.next() instanceof IAnalysisSession)) {
				return false;
			}
		}
		return true;
	}

	public void run() {
		// Captured before the dialogs open; the anonymous runnable needs this final reference.
		final List sessions = getStructuredSelection().toList();
		Shell shell = fViewer.getControl().getShell();
		// The selection is checked again because run can be called directly, not only through the
		// enabled state.
		if (!updateSelection(getStructuredSelection()) || !MessageDialog.openQuestion(shell, Messages.getString("ActionDeleteSession.confirm.title"), //$NON-NLS-1$
				Messages.getString("ActionDeleteSession.confirm.message"))) { //$NON-NLS-1$
			return;
		}
		try {
			// Not forked and not cancelable: the deletes run in the UI thread, and the monitor is
			// passed on to each delete.
			new ProgressMonitorDialog(shell).run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						for (Iterator it = sessions.iterator(); it.hasNext();) {
							((IAnalysisSession) it.next()).delete(monitor);
						}
					} catch (CoreException e) {
						// The first failure ends the loop, so sessions before it in the list stay
						// deleted and those after it are left alone.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			Util.errorDialog(shell, Messages.getString("ActionDeleteSession.error.title"), Messages.getString("ActionDeleteSession.error.message"), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
		}
		// Refreshes even after an error, so rows of the sessions already deleted disappear.
		fViewer.refresh();
	}
}
