/*
 * Stand-in for CDT's ICDITarget (CDT is not served): a debugged program of a debugger session.
 */
package org.eclipse.cdt.debug.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.ICDISession;

public interface ICDITarget {
	ICDISession getSession();

	Process getProcess();

	ICDIRuntimeOptions getRuntimeOptions();

	void terminate() throws org.eclipse.cdt.debug.core.cdi.CDIException;
}
