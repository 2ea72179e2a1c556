/*
 * Coverage node for one function, backed by a BBInfo.BBFunctionInfo. Its children are its source
 * lines. Each CoverageLine is built from a line number and the blocks that the info object
 * associates with that line. The line array and the coverage summary are each built on first
 * request and reused after that.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Representation of a function that has been instrumented for coverage for a BB file
 * 
 */
public class CoverageFunction295 extends CoverageFunction implements ICoverageData {

	/**
	 * Computed once by calculateCoverage and then returned unchanged.
	 */
	private ICoverageSummary summary;
	private final BBInfo.BBFunctionInfo info;
	private ICoverageLine[] lines;

	public CoverageFunction295(ICoverageParent parent, ICoverageFunctionInfo finfo) {
		super(parent,finfo.getName());
		// finfo must be a BBInfo.BBFunctionInfo or the constructor throws ClassCastException.
		info=(BBInfo.BBFunctionInfo)finfo;
	}
	/**
	 * @see CoverageFunction#getChildren()
	 */
	@Override
	public ICoverageElement[] getChildren() {
		return getLines();
	}
	
	/**
	 * @see ICoverageData#getFunctionInfo()
	 */
	@Override
	public ICoverageFunctionInfo getFunctionInfo() {
		return info;
	}
	
	/**
	 * @see ICoverageData#getCoverageSummary(IProgressMonitor)
	 */
	@Override
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor) {
		// A null monitor is replaced so that done() below can still be called.
		if (monitor == null){
			monitor = new NullProgressMonitor();
		}
		if (summary == null) {   	
			summary = calculateCoverage(info,monitor); 
		}

		// done() runs even when the cached summary is returned.
		monitor.done();
		return summary;
	}
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getLineNumber()
	 */
	@Override
	public int getLineNumber() {
		// One less than the info's start line; for example, a start line of 10 gives 9.
		return info.getStartLineNumber()-1;
	}
	
	/**
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageFunction#getLines()
	 */
	@Override
	public ICoverageLine[] getLines() {
		if ( lines == null){
			int [] lineNumbers = info.getLineNumbers();
			// Lines keep the order that getLineNumbers returns them in.
			ArrayList lineList = new ArrayList(lineNumbers.length);
			for ( int i = 0;i<lineNumbers.length;i++)	
				lineList.add(new CoverageLine(this,lineNumbers[i],info.getBlocksForLine(lineNumbers[i])));
			// Cached, so later calls return this same array.
			lines = (ICoverageLine[]) lineList.toArray(new ICoverageLine[lineList.size()]);
		}
		return lines;
	}
	

}
