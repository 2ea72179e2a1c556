/*
 * Opens the sessions selected in a tree viewer. run checks the selection, then runs this object's
 * run(IProgressMonitor) under a busy cursor. That method schedules one loading job per selected
 * session and collects any exception thrown while getting or scheduling a job in errorList, which
 * run reads afterwards. Failures that a job reports when it ends are shown by that job's own
 * listener in a separate error dialog, not through errorList.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

public class OpenSessionAction extends SelectionListenerAction implements IRunnableWithProgress {

	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.openSession"; //$NON-NLS-1$

	TreeViewer fViewer;
	/**
	 * Cleared at the start of each run() and filled by run(IProgressMonitor).
	 */
	private final ArrayList errorList;

	public OpenSessionAction(TreeViewer viewer) {
		super("Open"); //$NON-NLS-1$
		fViewer = viewer;
		setToolTipText("Open Session"); //$NON-NLS-1$
		setId(ID);
		errorList = new ArrayList();
	}

	public void run() {

		IStructuredSelection selection = getStructuredSelection();
		// Returns at once unless some selected session is closed, which is the same test that
		// enables the action.
		if (!isApplicable(selection))
			return;
		errorList.clear();
		Shell shell = fViewer.getControl().getShell();

		try {
			Activator.getProgressService().busyCursorWhile(this);

			// only the first collected error is shown to the user
			if (errorList.size() > 0) {
				Exception t = (Exception) errorList.get(0);
				Activator.getDefault().showError(shell, t);
			}
		} catch (InvocationTargetException e) {
			// A failure escaping the runnable arrives wrapped, so the wrapped exception is the one
			// shown.
			Activator.getDefault().showError(shell, e.getTargetException());
		} catch (InterruptedException e) {
			// operation interrupted
		}
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection) && isApplicable(selection))
			return true;

		return false;
	}

	/**
	 * True when at least one selected element is a session that is not open; other elements are
	 * ignored. With one open and one closed session selected the result is true, and
	 * run(IProgressMonitor) then schedules a load for both, since it does not check isOpen.
	 */
	private boolean isApplicable(IStructuredSelection selection) {
		if (selection.isEmpty())
			return false;
		boolean canOpen = false;
		Iterator iterator = selection.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof IQSession) {
				IQSession ses = (IQSession) o;
				if (!ses.isOpen())
					canOpen = true;
			}
		}
		return canOpen;
	}

	private String getFullName(IQSession session) {
		return session.getFullName();
	}

	public void run(IProgressMonitor monitor) {

		IStructuredSelection selection = getStructuredSelection();
		int size = selection.size();
		Iterator iterator = selection.iterator();
		// One unit per selected element, but elements that are not sessions are skipped without
		// calling worked, so the monitor may not reach its total.
		monitor.beginTask("Opening sessions", size); //$NON-NLS-1$
		try {
			while (iterator.hasNext()) {
				Object o = iterator.next();
				if (!(o instanceof IQSession))
					continue;
				IQSession session = (IQSession) o;
				String fullName = getFullName(session);
				monitor.setTaskName("Opening session '" + fullName + "'"); //$NON-NLS-1$ //$NON-NLS-2$

				try {
					Job job = ProfilerSessionManager.getInstance()
							.loadSessionJob(session);
					job.schedule();
					job.addJobChangeListener(new JobChangeAdapter() {

						public void done(IJobChangeEvent event) {
							// Only a result whose code equals IStatus.ERROR opens the error dialog
							// with the status message; any other result is ignored.
							if (event.getResult().getCode() == IStatus.ERROR) {
								// Loading failed; show the error to the user.
								Shell shell = new Shell();
								MessageDialog
										.openError(
												shell,
												"Session Opening Error", event.getResult().getMessage()); //$NON-NLS-1$
							}
						}
					});
					monitor.worked(1); // job not yet finished
				} catch (Exception e) {
					// A failure for one session does not stop the loop, so the remaining sessions
					// are still scheduled.
					errorList.add(e);
				}
			}
		} finally {
			monitor.done();
		}
	}
}
