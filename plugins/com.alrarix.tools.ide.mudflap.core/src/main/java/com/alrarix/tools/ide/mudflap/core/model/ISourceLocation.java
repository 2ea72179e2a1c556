package com.alrarix.tools.ide.mudflap.core.model;

public interface ISourceLocation {
	String getSourceFile();
	/**
	 * Zero when the line number is unknown or could not be parsed.
	 */
	int getSourceLine();
}
