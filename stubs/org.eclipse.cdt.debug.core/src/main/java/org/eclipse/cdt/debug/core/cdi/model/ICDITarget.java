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

	/** Whether the debugger holds the program stopped. */
	boolean isSuspended();

	/** Lets the program run on (passSignal: a signal it stopped on is handed to it, as the debugger's handling says). */
	void resume(boolean passSignal) throws org.eclipse.cdt.debug.core.cdi.CDIException;

	/** A breakpoint at a function, also one the program loads later (temporary: deleted when hit). */
	void setFunctionBreakpoint(String function, boolean temporary) throws org.eclipse.cdt.debug.core.cdi.CDIException;
}
