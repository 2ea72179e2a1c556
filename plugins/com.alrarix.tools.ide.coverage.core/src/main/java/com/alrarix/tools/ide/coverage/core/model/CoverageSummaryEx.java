/*
 * Extends the summary with per-line states held in two parallel arrays, pairing each line number
 * with a NOT_COVERED, PARTIALY_COVERED or COVERED state. The constructor derives the line count,
 * covered count and partial count from the states and copies both arrays, so later changes to the
 * caller's arrays don't reach this object.
 */
package com.alrarix.tools.ide.coverage.core.model;

public class CoverageSummaryEx extends CoverageSummary {
	public static final int COVERAGE_ERROR  = 0; // problem getting coverage
	public static final int NOT_COVERED     = 0;
	public static final int PARTIALY_COVERED= 1;
	public static final int COVERED         = 2;
	
	private int[] fLineNums;
	private int[] fLineCoverage;
	
	public CoverageSummaryEx( int[] lineNums, int[] lineCoverage, int totalCode, int codeExecuted, int totalIgnoreHiddenCode, int ignoreHiddenCodeExecuted) {
		// For example, states {2,1,0,2} give 4 source lines, 2 executed and 1 partial.
		super( lineCoverage.length, 
				getNum( lineCoverage, COVERED ),
				getNum( lineCoverage, PARTIALY_COVERED ), totalCode, codeExecuted,totalIgnoreHiddenCode, ignoreHiddenCodeExecuted );
		fLineNums = new int[ lineNums.length ];
		System.arraycopy( lineNums, 0, fLineNums, 0, lineNums.length );
		fLineCoverage = new int[ lineCoverage.length ];
		System.arraycopy( lineCoverage, 0, fLineCoverage, 0, lineCoverage.length );
	}
	private static int getNum( int[] lineCoverage, int type ) {
		int num = 0;
		for( int i = 0; i < lineCoverage.length; i++ ) {
			if( type == lineCoverage[i] ) {
				num++;
			}
		}
		return num;
	}
	public int getNum( int type ) {
		return getNum( fLineCoverage, type );
	}
	/**
	 * Linear search where the first match wins for duplicate line numbers; a miss returns
	 * COVERAGE_ERROR, the same 0 as NOT_COVERED.
	 */
	public int getLineCoverage( int lineNum ) {
		for( int i = 0; i < fLineNums.length; i++ ) {
			if( lineNum == fLineNums[i] ) {
				return fLineCoverage[i];
			}
		}
		return COVERAGE_ERROR;
	}
}
