/*
 * Declares a unit of work that runs with a progress monitor and returns an IStatus.
 */
package com.alrarix.tools.projects.core.massage.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IMassageAction {
	public IStatus run(IProgressMonitor monitor);
}
