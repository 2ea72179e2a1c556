/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.utility.ProgressMonitorUtility.
 */
package org.eclipse.team.svn.core.utility;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.svn.core.operation.IActionOperation;

public class ProgressMonitorUtility {

	/**
	 * Runs the operation as step units of a task of totalWork units.
	 */
	public static void doTask(IActionOperation operation, IProgressMonitor monitor, int totalWork, int step) {
		monitor.subTask(operation.getOperationName());
		operation.run(SubMonitor.convert(monitor, totalWork).newChild(step));
	}
}
