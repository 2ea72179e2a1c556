/*
 * Declares the debugger contract for QNX launches: the CDT debugger interface, plus one call that
 * starts a session for a launch and its configuration and one that ends a session.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IQDECDIDebugger extends ICDIDebugger2 {
	String DEBUGGER_ID = "com.alrarix.tools.ide.qde.debug.core.CDebugger";
	
	boolean startQNXSession(QDELaunch launch,ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException;
	void terminateSession(ICDISession dbgsession);
}
