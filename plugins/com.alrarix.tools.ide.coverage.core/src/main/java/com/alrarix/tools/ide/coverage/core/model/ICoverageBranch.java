/*
 * Links a source block to a destination block and reports an int execution count.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageBranch extends ICoverageElement {
	public int getExeCount();
	public ICoverageBlock getSourceBlock();
	public ICoverageBlock getDestinationBlock();
}
