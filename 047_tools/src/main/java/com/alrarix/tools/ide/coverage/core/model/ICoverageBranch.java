/*
 * Links a source block to a destination block and carries an int count.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageBranch extends ICoverageElement {
	int getCount();
	ICoverageBlock getSourceBlock();
	ICoverageBlock getDestinationBlock();
}
