/*
 * One source line, parent of its blocks, with a float coverage value.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageLine extends ICoverageParent, ICoverageElement, ICoverageLineRange {
	public ICoverageBlock[] getBlocks();
	public float getCoverage();
}
