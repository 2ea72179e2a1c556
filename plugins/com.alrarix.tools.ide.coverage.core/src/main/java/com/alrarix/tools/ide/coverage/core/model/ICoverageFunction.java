/*
 * A function in the coverage model: parent of its lines, with a line range, character bounds and
 * summary data, and access to its ICoverageFunctionInfo.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageFunction extends ICoverageParent, ICoverageElement, ICoverageLineRange, ICoverageData {
	  
	public ICoverageLine[] getLines() throws CoreException;
	
	public ICoverageElement[] getChildren() throws CoreException;

	public int getCharEnd();
	
	public int getCharStart();
	
	public boolean summaryAvailable() throws CoreException;
	
	public ICoverageFunctionInfo getFunctionInfo();
}
