/*
 * Takes a snapshot of a single selected session that is active and whose data collector has an
 * input source. It works either as an action on a tree viewer or as a view action delegate. run
 * checks the selection, then runs run(IProgressMonitor) under a busy cursor; that method only
 * schedules the snapshot job and returns. When the job ends with Status.OK_STATUS, jobFinished
 * copies the resulting session from a job property into snapSession. Callers can call join to wait
 * for the job and then read the result with getSnapSession. Exceptions raised while scheduling are
 * collected in errorList, and the first one is shown.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

public class SnapshotSessionAction extends SelectionListenerAction implements IRunnableWithProgress, IViewActionDelegate {

	
	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.snapshotSession"; //$NON-NLS-1$

	TreeViewer fViewer;
	private final ArrayList errorList;
	/**
	 * Reset to null at the start of each run(IProgressMonitor) and set only by jobFinished, so it
	 * stays null until a job completes with the OK status.
	 */
	private IQSession snapSession;
	/**
	 * The most recent snapshot job; join and jobFinished both read it, so a later run replaces the
	 * job they refer to.
	 */
	private Job job;

	public SnapshotSessionAction(TreeViewer viewer) {
		super("Take Snapshot"); //$NON-NLS-1$
		fViewer = viewer;
		setToolTipText("Take Snapshot of the running session"); //$NON-NLS-1$
		setId(ID);
		setImageDescriptor(Activator.getImageDescriptor("icons/clcl16/take_snapshot.gif")); //$NON-NLS-1$
		errorList = new ArrayList();
	}

	/**
	 * Used when the action is created as a view action delegate; fViewer stays null until init
	 * supplies it.
	 */
	public SnapshotSessionAction() {
		this(null);
	}

	public void run() {

		IStructuredSelection selection = getStructuredSelection();
		if (!isApplicable(selection))
			return;
		errorList.clear();
		// With no viewer, the active workbench window's shell is used to parent the error dialogs.
		Shell shell = fViewer!=null?fViewer.getControl().getShell():PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		try {
			Activator.getProgressService().busyCursorWhile(this);

			// only the first collected error is shown to the user
			if (errorList.size() > 0) {
				Exception t = (Exception) errorList.get(0);
				Activator.getDefault().showError(shell, t);
			}
		} catch (InvocationTargetException e) {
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

	private boolean isApplicable(IStructuredSelection selection) {
		IQSession ses = getSelectedSession(selection);
	    if (ses != null) {
	    	IProfiler profiler = getProfiler(ses);
	    	if (profiler != null && profiler.getSource() != null)
	    		return true;
	    	else
	    		return false;
	    }
	    else
	    	return false;
	}

	private IProfiler getProfiler(IQSession session) {
		return ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
	}
	
	/**
	 * Returns the session only when exactly one element is selected, that element is a session,
	 * and it is active; otherwise returns null.
	 */
	private IQSession getSelectedSession(IStructuredSelection selection) {
		
		if (selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof IQSession) {
				IQSession session = (IQSession)firstElement;
				if (session.isActive()) {
					return session;
				}
			}			
		}
		return null;
	}
	
	private String getFullName(IQSession session) {
		return session.getFullName();
	}

	public void run(IProgressMonitor monitor) {
		snapSession = null;
		IStructuredSelection selection = getStructuredSelection();
		IQSession session = getSelectedSession(selection);
		// When reached through run(), session is not null, because isApplicable has already
		// required one selected active session.
		monitor.beginTask("Preparing snapshot " + session.getFullName(), 1); //$NON-NLS-1$
		try {
			
			job = ProfilerSessionManager.getInstance().takeSnapshotJob(session,false);
			// The listener is added before the job is scheduled, so it sees the job's completion.
			job.addJobChangeListener(new JobChangeAdapter() {

				public void done(IJobChangeEvent event) {
					// The result is compared by identity with the shared OK status instance, so
					// any other status object leaves snapSession null.
					if (event.getResult() == Status.OK_STATUS) {
						jobFinished();
					}
				}
				
			});
			job.schedule();
			monitor.worked(1);
		} catch (Exception e) {
			errorList.add(e);
		
		} finally {
			monitor.done();
		}
	}
	
	protected void jobFinished() {
		this.snapSession = (IQSession)job.getProperty(ProfilerSessionManager.SNAPSHOTJOB_DATA_KEY);
		// The property is cleared after it is read, so the job no longer holds the snapshot
		// session.
		job.setProperty(ProfilerSessionManager.SNAPSHOTJOB_DATA_KEY, null);
	}

	/**
	 * Waits for the latest snapshot job and needs a prior run that created one; an interrupt ends
	 * the wait early, and snapSession may then still be null.
	 */
	public void join(){
		try {
			job.join();
		} catch (InterruptedException e) {
			//do nothing
		}
	}

	public void init(IViewPart view) {
		// The view is cast to AppProfilerSessionView to obtain its tree viewer.
		fViewer = ((AppProfilerSessionView)view).getViewer();
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged((IStructuredSelection)selection);
		// Enablement is recomputed from the new selection on every change.
		action.setEnabled(isApplicable(getStructuredSelection()));
	}

	public final IQSession getSnapSession() {
		return this.snapSession;
	}
}
