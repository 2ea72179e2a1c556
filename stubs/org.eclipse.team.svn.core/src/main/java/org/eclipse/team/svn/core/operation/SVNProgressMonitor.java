/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.SVNProgressMonitor: lets svn
 * calls ask whether the operation was cancelled.
 */
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.connector.ISVNProgressMonitor;

public class SVNProgressMonitor implements ISVNProgressMonitor {

	private final IProgressMonitor monitor;

	public SVNProgressMonitor(IActionOperation parent, IProgressMonitor monitor, IPath scope) {
		this.monitor = monitor;
	}

	@Override
	public boolean isActivityCancelled() {
		return monitor != null && monitor.isCanceled();
	}
}
