package com.alrarix.tools.ide.coverage.core.model;

/**
 * Represents the range in the source code.
 *
 */
public interface ICoverageLineRange {
	/**
	 * Line number plus character start and end offsets.
	 */
	public int getLineNumber();
	public int getCharStart();
	public int getCharEnd();
}
