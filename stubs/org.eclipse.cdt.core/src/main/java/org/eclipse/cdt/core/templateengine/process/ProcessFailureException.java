/*
 * Stand-in for CDT's ProcessFailureException (CDT is not served): a template process failed.
 */
package org.eclipse.cdt.core.templateengine.process;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ProcessFailureException extends CoreException {
	private static final long serialVersionUID = 1L;

	public ProcessFailureException(String msg) {
		super(new Status(IStatus.ERROR, "org.eclipse.cdt.core", msg)); //$NON-NLS-1$
	}

	public ProcessFailureException(String msg, Throwable cause) {
		super(new Status(IStatus.ERROR, "org.eclipse.cdt.core", msg, cause)); //$NON-NLS-1$
	}

	public ProcessFailureException(String msg, List<IStatus> statuses) {
		super(new MultiStatus("org.eclipse.cdt.core", IStatus.ERROR, statuses.toArray(new IStatus[0]), msg, null)); //$NON-NLS-1$
	}
}
