/*
 * Stand-in for CDT's MIException (CDT is not served): a failure talking to gdb.
 */
package org.eclipse.cdt.debug.mi.core;

public class MIException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String log;

	public MIException(String msg) {
		this(msg, null);
	}

	public MIException(String msg, String log) {
		super(msg);
		this.log = log;
	}

	public String getLogMessage() {
		return log == null ? "" : log; //$NON-NLS-1$
	}
}
