/*
 * Stand-in for CDT's ICDIDebugger (CDT is not served): a debugger that makes debugger sessions for launches.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

public interface ICDIDebugger {
	ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor) throws CoreException;
}
