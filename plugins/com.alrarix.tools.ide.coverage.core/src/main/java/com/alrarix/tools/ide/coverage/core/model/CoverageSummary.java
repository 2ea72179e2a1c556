/*
 * Holds a fixed set of seven coverage counts: source lines in total, fully executed and partly
 * executed, plus two pairs of total and executed code counts.
 */
package com.alrarix.tools.ide.coverage.core.model;

public class CoverageSummary implements ICoverageSummary {
	private final int sourceLines;
	private final int linesExecuted;
	private final int linesPartial;
	private final int totalCode;
	private final int codeExecuted;
	private final int totalIgnoreHiddenCode;
    private final int IgnoreHiddenCodeExecuted;

	/**
	 * Stores the counts unchecked and in the order the getters report them, so negative values or
	 * executed counts above their totals pass through as given.
	 */
	public CoverageSummary( int sourceLines, int linesExecuted, int linesPartial, int totalCode, int codeExecuted,int totalIgnoreHiddenCode, int IgnoreHiddenCodeExecuted) {
		this.sourceLines = sourceLines;
		this.linesExecuted = linesExecuted;
		this.linesPartial = linesPartial;
		this.totalCode = totalCode;
		this.codeExecuted = codeExecuted;
		this.totalIgnoreHiddenCode = totalIgnoreHiddenCode;
		this.IgnoreHiddenCodeExecuted = IgnoreHiddenCodeExecuted;
	}
	/**
	 * Gives a summary whose seven counts are all zero.
	 */
	public CoverageSummary() {
		this( 0,0,0,0, 0 ,0 ,0);
	}
	public int getSourceLines() {
		return sourceLines;
	}
	public int getSourceLinesExecuted() {
		return linesExecuted;
	}

	public int getSourceLinesPartial() {
		return linesPartial;
	}

	public int getTotalCode(){
		return totalCode;
	}
	public int getTotalCodeExecuted(){
		return codeExecuted;
	}
	public int getTotalIgnoreHiddenCode(){
		return totalIgnoreHiddenCode;
	}
	public int getTotalIgnoreHiddenCodeExecuted(){
		return IgnoreHiddenCodeExecuted;
	}
}
