/*
 * A function within a file: a tree node with a line range, coverage figures and its lines.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageFunction extends ICoverageParent, ICoverageElement, ICoverageLineRange, ICoverageData{
	ICoverageLine[] getLines() throws CoreException;
}
