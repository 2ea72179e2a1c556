/*
 * Gives a coverage summary; summaryAvailable can be checked before computing one under a progress
 * monitor.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICoverageData {
	
	public boolean summaryAvailable() throws CoreException;
	
	public ICoverageSummary getCoverageSummary( IProgressMonitor monitor ) throws CoreException;
}
