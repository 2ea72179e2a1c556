/*
 * Read-only coverage counts: total, executed and partly executed source lines, plus two total and
 * executed pairs of code counts.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageSummary {
	public int getSourceLines();
	public int getSourceLinesExecuted();
	public int getSourceLinesPartial();
	public int getTotalCode();
	public int getTotalCodeExecuted();
	public int getTotalIgnoreHiddenCode();
	public int getTotalIgnoreHiddenCodeExecuted();
}
