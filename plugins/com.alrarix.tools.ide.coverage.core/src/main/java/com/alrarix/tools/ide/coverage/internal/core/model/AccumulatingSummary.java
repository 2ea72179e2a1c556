/*
 * Sums the counters of any number of coverage summaries into one running total that is itself a
 * summary. A caller creates an instance, calls add once per child summary, and passes the result
 * on. Each add folds all seven counters of its argument into matching fields, and the getters
 * report the totals so far. Nothing resets the totals.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

/**
 * Helper class to accumulate various coverage summary into one summary.
 * This class is not thread safe.
 * 
 */
public class AccumulatingSummary implements ICoverageSummary {
	/**
	 * All counters start at zero, so an instance that is never given a summary reports zero
	 * everywhere.
	 */
	private int sourceLines;
	private int sourceLinesExecuted;
	private int sourceLinesPartial;
	private int totalCode;
	private int totalCodeExecuted;
	private int totalIgnoreHiddenCode;
	private int totalIgnoreHiddenCodeExecuted;
	
	public int getSourceLines() {
		return sourceLines;
	}

	public int getSourceLinesExecuted() {
		return sourceLinesExecuted;
	}

	public int getSourceLinesPartial() {
		return sourceLinesPartial;
	}

	public int getTotalCode() {
		return totalCode;
	}

	public int getTotalCodeExecuted() {
		return totalCodeExecuted;
	}

	/**
	 * Adds field by field, so adding summaries of 10 lines with 4 executed and 6 lines with 6
	 * executed gives 16 and 10. Int sums wrap silently on overflow, and a null argument throws a
	 * NullPointerException.
	 */
	public void add(ICoverageSummary coverageSummary) {
		sourceLines += coverageSummary.getSourceLines();
		sourceLinesExecuted += coverageSummary.getSourceLinesExecuted();
		sourceLinesPartial += coverageSummary.getSourceLinesPartial();
		totalCode += coverageSummary.getTotalCode();
		totalCodeExecuted += coverageSummary.getTotalCodeExecuted();
		totalIgnoreHiddenCode += coverageSummary.getTotalIgnoreHiddenCode();
		totalIgnoreHiddenCodeExecuted += coverageSummary.getTotalIgnoreHiddenCodeExecuted();
	}

	@Override
	public int getTotalIgnoreHiddenCode() {
		return totalIgnoreHiddenCode;
	}

	@Override
	public int getTotalIgnoreHiddenCodeExecuted() {
		return totalIgnoreHiddenCodeExecuted;
	}
}
