/*
 * Function node that exposes one gcov function's coverage summary and its per-line children,
 * computing each on first request.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Function node over a 3.4 gcov function. The function info passed in must be a GcovFunction,
 * or the cast fails. The summary and lines are computed once and kept for this object's lifetime.
 */
public class CoverageFunction34 extends CoverageFunction implements ICoverageData {
	private final GcovFunction functionInfo;
	private ICoverageSummary summary;
	private ICoverageLine[] lines;
	
	/**
	 * Keeps the record typed as GcovFunction so getLines can ask it for the blocks of each line.
	 */
	protected CoverageFunction34(ICoverageParent parent, ICoverageFunctionInfo function) {
		super(parent, function.getName());
		this.functionInfo = (GcovFunction)function;
	}

	public ICoverageElement[] getChildren() throws CoreException {
		return getLines();
	}

	/**
	 * Reports the function's start line as this node's line number.
	 */
	public int getLineNumber() {
		return functionInfo.getStartLineNumber();
	}

	public ICoverageFunctionInfo getFunctionInfo() {
		return functionInfo;
	}

	/**
	 * A null monitor is replaced with a NullProgressMonitor before the first calculation; later
	 * calls return the stored summary and ignore the monitor.
	 */
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor) throws CoreException {
		if(monitor==null){
			monitor=new NullProgressMonitor();
		}
		if(summary == null)	{
			summary = calculateCoverage(functionInfo, monitor);
		}
		return summary;
	}
	
	/**
	 * Builds one CoverageLine per entry of getLineNumbers, in that order, each with this node as
	 * parent and the blocks for its line. getChildren returns this same array.
	 */
	public ICoverageLine[] getLines() {
		if (lines==null) {
			int[] lineNumbers = functionInfo.getLineNumbers();
			ArrayList lineList = new ArrayList(lineNumbers.length);
			for (int i = 0; i < lineNumbers.length; i++) {
				lineList.add(new CoverageLine(this, lineNumbers[i], functionInfo.getBlocksForLine(lineNumbers[i])));
			}
			lines = (ICoverageLine[]) lineList.toArray(new ICoverageLine[lineList.size()]);
		}
		return lines;		
    }
}
