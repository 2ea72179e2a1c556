package com.alrarix.tools.utils.target;

import java.io.IOException;

/**
 * Defines the super class of all the qconn exceptions
 */
public class QConnException extends IOException {

	public QConnException() {
		super();
	}

	public QConnException(String error) {
		super(error);
	}
	
	/**
	 * The message starts with the socket's toString, e.g. "Target pdebug@board<host:8000>: ...".
	 */
	public QConnException(QConnSocket qcs, String error) {
		super("Target "+qcs.toString()+": "+error);
	}
}
