/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.utility.UIMonitorUtility: runs operations in
 * a progress dialog or as a workspace job.
 */
package org.eclipse.team.svn.ui.utility;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class UIMonitorUtility {

	/**
	 * Runs the operation now in a progress dialog, then shows its errors.
	 */
	public static ICancellableOperationWrapper doTaskNowWorkspaceModify(Shell shell, final IActionOperation operation, boolean cancellable) {
		try {
			new ProgressMonitorDialog(shell).run(true, cancellable, new WorkspaceModifyOperation(operation.getSchedulingRule()) {
				@Override
				protected void execute(IProgressMonitor monitor) {
					operation.run(monitor);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// the operation keeps its own status
		}
		if (operation.getStatus().getSeverity() == IStatus.ERROR) {
			ErrorDialog.openError(shell, operation.getOperationName(), null, operation.getStatus());
		}
		return () -> operation;
	}

	/**
	 * Schedules the operation as a workspace job; its errors are reported by the job.
	 */
	public static ICancellableOperationWrapper doTaskScheduledActive(final IActionOperation operation) {
		WorkspaceJob job = new WorkspaceJob(operation.getOperationName()) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				return operation.run(monitor).getStatus();
			}
		};
		job.setRule(operation.getSchedulingRule());
		job.setUser(true);
		job.schedule();
		return () -> operation;
	}
}
