/*
 * Stand-in for CDT's ICDebugger (CDT is not served): an older debugger interface: makes sessions for a launch configuration.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface ICDebugger {
	ICDISession createLaunchSession(ILaunchConfiguration config, IFile exe, IProgressMonitor monitor) throws CDIException;

	ICDISession createAttachSession(ILaunchConfiguration config, IFile exe, int pid) throws CDIException;
}
