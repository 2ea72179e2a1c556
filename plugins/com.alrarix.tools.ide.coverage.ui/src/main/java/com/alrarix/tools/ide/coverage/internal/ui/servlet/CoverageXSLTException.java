/*
 * Carries a message that can grow, the exception that caused the failure and an HTTP status code.
 * The one-argument form maps any exception to status 500 with that exception's message.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * A failure of the report servlet, with the HTTP status it answers.
 */
public class CoverageXSLTException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Not final because appendMessage extends it. getMessage returns this field, not the Throwable
	 * message.
	 */
	private String message;
	private final Exception exception;
	private final int statusCode;

	public CoverageXSLTException(String message, Exception exception, int statusCode) {
		this.message = message;
		this.exception = exception;
		this.statusCode = statusCode;
	}

	public CoverageXSLTException(Exception exception) {
		// The exception must not be null, because its message is read here.
		this(exception.getMessage(), exception, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	public void appendMessage(String text) {
		// Appends with no separator: "a" then "b" gives "ab". A null message becomes the appended
		// text alone.
		message = message == null ? text : message + text;
	}

	public String getMessage() {
		return message;
	}

	public Exception getException() {
		return exception;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
