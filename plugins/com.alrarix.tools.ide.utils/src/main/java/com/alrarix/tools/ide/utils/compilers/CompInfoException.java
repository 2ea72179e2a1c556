/*
 * Checked exception that carries an optional message and no cause, so callers must declare or
 * catch it.
 */
package com.alrarix.tools.ide.utils.compilers;

public class CompInfoException extends Exception {

	private static final long serialVersionUID = -3174228724374927670L;

	public CompInfoException() {
		super();
	}

	/**
	 * @param msg
	 */
	public CompInfoException(String msg) {
		super(msg);
	}

}
