/*
 * Stand-in for CDT's RestartCommand (CDT is not served): the platform's Restart command on a C/C++
 * debug element, handed on to the element's IRestart adapter.
 */
package org.eclipse.cdt.debug.internal.core.commands;

import org.eclipse.cdt.debug.core.model.IRestart;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.IRequest;
import org.eclipse.debug.core.commands.AbstractDebugCommand;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IRestartHandler;

public class RestartCommand extends AbstractDebugCommand implements IRestartHandler {
	@Override
	protected Object getTarget(Object element) {
		return Adapters.adapt(element, IRestart.class);
	}

	@Override
	protected boolean isExecutable(Object[] targets, IProgressMonitor monitor, IEnabledStateRequest request) throws CoreException {
		return targets.length == 1 && ((IRestart) targets[0]).canRestart();
	}

	@Override
	protected void doExecute(Object[] targets, IProgressMonitor monitor, IRequest request) throws CoreException {
		((IRestart) targets[0]).restart();
	}
}
