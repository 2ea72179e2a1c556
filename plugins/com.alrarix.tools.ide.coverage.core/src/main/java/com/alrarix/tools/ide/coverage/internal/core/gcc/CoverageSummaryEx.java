/*
 * Extends CoverageSummary with per-line results held in two parallel arrays, line numbers and one
 * status per line. The constructor copies both arrays and passes the superclass the line count
 * plus the counts of COVERED and PARTIALY_COVERED entries.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.CoverageSummary;

public class CoverageSummaryEx extends CoverageSummary {

	public static final int COVERAGE_ERROR = -1;
	public static final int NOT_COVERED = 0;
	public static final int PARTIALY_COVERED = 1;
	public static final int COVERED = 2;
		
	private int[] fLineNums; 
	private int[] fLineCoverage;
	
	
	public CoverageSummaryEx(int[] lineNums, int[] lineCoverage, int totalCode, int codeExecuted, int totalIgnoreHiddenCode, int ignoreHiddenCodeExecuted) {
		
		super(lineCoverage.length,getNum(lineCoverage,COVERED),getNum(lineCoverage,PARTIALY_COVERED),totalCode,codeExecuted,totalIgnoreHiddenCode,ignoreHiddenCodeExecuted);
		fLineNums = new int[lineNums.length];
		System.arraycopy(lineNums,0,fLineNums,0,lineNums.length);
		fLineCoverage = new int[lineCoverage.length];
		System.arraycopy(lineCoverage,0,fLineCoverage,0,lineCoverage.length);		
	}
	
	private static int getNum(int[] lineCoverage, int type){
		int num = 0;
		for (int i = 0; i < lineCoverage.length; i++){
			if (type == lineCoverage[i])
				num++;
		}
		return num;
	}
	
	public int getNum(int type){
		return getNum(fLineCoverage, type);
	}
	
	public int getLineCoverage(int lineNum){
		for(int i = 0; i < fLineNums.length; i++){
			if (lineNum == fLineNums[i])
				return fLineCoverage[i];			
		}	
		return COVERAGE_ERROR;
	}
}
