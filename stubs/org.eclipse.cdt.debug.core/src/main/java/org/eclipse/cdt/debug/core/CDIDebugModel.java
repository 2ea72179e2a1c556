/*
 * Stand-in for CDT's CDIDebugModel (CDT is not served): makes debug targets for debugger sessions.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

public class CDIDebugModel {
	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name, IProcess debuggeeProcess,
			IBinaryObject file, boolean allowTerminate, boolean allowDisconnect, String stopSymbol, boolean resumeTarget) throws DebugException {
		CDebugTarget target = new CDebugTarget(launch, cdiTarget, name, debuggeeProcess, allowTerminate, allowDisconnect);
		launch.addDebugTarget(target);
		target.start(stopSymbol, resumeTarget);
		return target;
	}

	/** A debug target for a session that starts its program: it runs it, to main when stopInMain. */
	public static IDebugTarget newDebugTarget(ILaunch launch, ICDITarget cdiTarget, String name, IProcess debuggeeProcess, IProcess debuggerProcess,
			IFile file, boolean allowTerminate, boolean allowDisconnect, boolean stopInMain) throws DebugException {
		return newDebugTarget(launch, file.getProject(), cdiTarget, name, debuggeeProcess, null, allowTerminate, allowDisconnect,
				stopInMain ? "main" : null, true); //$NON-NLS-1$
	}
}
