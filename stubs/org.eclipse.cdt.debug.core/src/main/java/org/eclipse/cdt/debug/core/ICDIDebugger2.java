/*
 * Stand-in for CDT's ICDIDebugger2 (CDT is not served): a debugger that makes debugger sessions for launches of a file.
 */
package org.eclipse.cdt.debug.core;

import java.io.File;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

public interface ICDIDebugger2 extends ICDIDebugger {
	ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException;
}
