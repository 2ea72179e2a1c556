/*
 * Gives an element's line-coverage figures: whether data exists, total, executed and partly
 * executed source lines, and an overall float total, each reporting progress to a monitor.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICoverageData {
	boolean dataAvailable() throws CoreException;
	int getSourceLines(IProgressMonitor monitor) throws CoreException;
	int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException;
	int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException;
	float getCoverageTotal(IProgressMonitor monitor) throws CoreException;
}
