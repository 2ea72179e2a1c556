/*
 * Stand-in for CDT's CDIException (CDT is not served): a failure of a C/C++ debugger session.
 * The callers handle it where they handle CoreException, so it is one.
 */
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CDIException extends CoreException {
	private static final long serialVersionUID = 1L;

	public CDIException() {
		this("");
	}

	public CDIException(String msg) {
		super(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.core", msg));
	}
}
