/*
 * Stand-in for CDT's StatusInfo (CDT is not served): a status a dialog changes as its input changes (OK, warning or error).
 */
package org.eclipse.cdt.internal.ui.dialogs;

import org.eclipse.core.runtime.IStatus;

public class StatusInfo implements IStatus {
	private int severity = OK;
	private String message = ""; //$NON-NLS-1$

	public void setError(String message) {
		this.message = message;
		severity = ERROR;
	}

	public void setWarning(String message) {
		this.message = message;
		severity = WARNING;
	}

	public void setOK() {
		message = ""; //$NON-NLS-1$
		severity = OK;
	}

	@Override
	public IStatus[] getChildren() {
		return new IStatus[0];
	}

	@Override
	public int getCode() {
		return severity;
	}

	@Override
	public Throwable getException() {
		return null;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getPlugin() {
		return "org.eclipse.cdt.ui"; //$NON-NLS-1$
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public boolean isMultiStatus() {
		return false;
	}

	@Override
	public boolean isOK() {
		return severity == OK;
	}

	@Override
	public boolean matches(int severityMask) {
		return (severity & severityMask) != 0;
	}
}
