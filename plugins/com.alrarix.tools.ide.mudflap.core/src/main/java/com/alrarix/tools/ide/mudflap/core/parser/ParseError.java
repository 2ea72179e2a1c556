package com.alrarix.tools.ide.mudflap.core.parser;

/**
 * A line of a mudflap report that could not be parsed.
 */
public class ParseError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int line;

	public ParseError(String message, int line) {
		super(message);
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	public String toString() {
		return line + ": " + getMessage(); //$NON-NLS-1$
	}
}
