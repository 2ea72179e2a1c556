/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.IActionOperation.
 */
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IActionOperation {

	IActionOperation run(IProgressMonitor monitor);

	IStatus getStatus();

	String getOperationName();

	ISchedulingRule getSchedulingRule();

	int getOperationWeight();

	IConsoleStream getConsoleStream();

	void setConsoleStream(IConsoleStream stream);
}
