/*
 * Closes the selected profiler sessions shown in a tree viewer. run checks the selection, then
 * runs this object as a workspace runnable inside a progress dialog. That runnable closes each
 * open, non-active session through the session manager. Failures from individual closes are
 * collected in errorList rather than thrown, so the remaining sessions are still processed. Only
 * the first failure is logged and shown once the dialog returns.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.actions.SelectionListenerAction;

public class CloseSessionAction extends SelectionListenerAction implements IWorkspaceRunnable {

	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.closeSession";

	TreeViewer fViewer;

	private ArrayList<Exception> errorList;

	public CloseSessionAction(TreeViewer viewer) {
		super("Close");
		fViewer = viewer;
		setId(ID);
		setToolTipText("Close session (Unload session data from memory)");
		errorList = new ArrayList<Exception>();
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		// don't access the workspace if we don't need to.
		if (!isApplicable(selection))
			return;

		try {
			errorList.clear();
			// A CoreException from the workspace run is wrapped so that it leaves the dialog as an
			// InvocationTargetException and reaches the catch below.
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException {
					try {
						Activator.getWorkspace().run(getAction(), pm);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}
			};
			// The first true forks the work off the UI thread, and the second makes the dialog
			// cancelable. errorList is read only after this call returns.
			new ProgressMonitorDialog(fViewer.getControl().getShell()).run(true, true, op);

			if (errorList.size() > 0) {
				Exception t = errorList.get(0);
				Activator.getDefault().log(t);
				MessageDialog.openError(fViewer.getControl().getShell(), "Closing Session Error", t.getMessage());
			}
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			Activator.getDefault().log(t);
			MessageDialog.openError(fViewer.getControl().getShell(), "Deleting Session Error", MessageFormat.format("Internal Error: {0}", new Object[] { t.toString() }));
		} catch (InterruptedException e) {
			// user cancel
		}

	}

	protected IWorkspaceRunnable getAction() {
		return this;
	}

	@Override
	protected boolean updateSelection(IStructuredSelection sel) {
		if (!super.updateSelection(sel))
			return false;
		if (isApplicable(sel))
			return true;
		else
			return false;

	}

	/**
	 * Applicable when every selected element is a session and at least one
	 * of them is open and not active.
	 */
	private boolean isApplicable(IStructuredSelection sel) {
		if (sel.isEmpty())
			return false;
		boolean someOpen = false;
		for (Iterator<?> i = sel.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (!(obj instanceof IQSession))
				return false;
			// For a selection holding one active session and one open inactive session the result
			// is true, while active sessions alone give false.
			if (((IQSession) obj).isOpen() && !((IQSession) obj).isActive())
				someOpen = true;
		}
		return someOpen;
	}

	private String getFullName(IQSession session) {
		return session.getFullName();
	}

	public void run(IProgressMonitor pm) {
		StructuredSelection selection = (StructuredSelection) getStructuredSelection();

		int size = selection.size();
		Iterator<?> iter = selection.iterator();
		// Total work equals the selection size, and worked(1) runs for every element, including
		// skipped and non-session ones, so progress adds up to the total.
		pm.beginTask("Closing the sessions", size);
		try {
			while (iter.hasNext()) {
				Object next = iter.next();
				if (next instanceof IQSession) {
					IQSession session = (IQSession) next;
					// The applicability test is repeated per element, so active or already closed
					// sessions in a mixed selection are skipped rather than closed.
					if (session.isOpen() && !session.isActive()) {
						String name = getFullName(session);
						pm.setTaskName("Closing session '" + name + "'");
						try {
							ProfilerSessionManager.getInstance().closeSession(session);
						} catch (Exception e) {
							// Each failure is caught per session so the loop continues, and run
							// reports the first one after the dialog closes.
							errorList.add(e);
						}
					}
				}
				pm.worked(1);
			}
		} finally {
			pm.done();
		}
	}
}
