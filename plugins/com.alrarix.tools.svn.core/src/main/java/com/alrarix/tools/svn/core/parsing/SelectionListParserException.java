/*
 * Checked exception declared by ISelectionListParser.parse, carrying a message and optionally its
 * cause.
 */
package com.alrarix.tools.svn.core.parsing;

/**
 * @see ISelectionListParser
 */
public class SelectionListParserException extends Exception {

	private static final long serialVersionUID = 1814062873860490643L;

	public SelectionListParserException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public SelectionListParserException(String msg, Throwable t) {
		super(msg, t);
	}

}
