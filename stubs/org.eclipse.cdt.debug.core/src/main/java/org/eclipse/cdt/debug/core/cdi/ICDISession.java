/*
 * Stand-in for CDT's ICDISession (CDT is not served): a debugger session: the debugger process and its targets.
 */
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

public interface ICDISession {
	ICDITarget[] getTargets();

	Process getSessionProcess() throws CDIException;

	ICDISessionConfiguration getConfiguration();

	void terminate() throws CDIException;
}
