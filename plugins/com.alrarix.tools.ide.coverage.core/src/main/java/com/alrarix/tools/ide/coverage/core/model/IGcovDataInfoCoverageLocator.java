package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.internal.core.gcc.IGcovDataInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** 
     * This interface provides access to the gcov coverage data.
     */
public interface IGcovDataInfoCoverageLocator {

	/** This method will lookup the {@link IGcovDataInfo} object for the provided
	     * workspace {@link IPath} and parameters provided.
	     * 
	     * @param div the workspace {@link IPath} to look up
	     * @return The {@link IGcovDataInfo} object for which coverage 
	     * information was desired
	     * @throws CoreException If coverage information for parameters is
	     * not available.
	     */
	public IGcovDataInfo getCoverageInfo(final IPath div, String filePath, boolean interpretCoverage) throws CoreException;
	/**
	 * The method provides an easy way to go from a gcno file to a object or
	 * gcda file.
	 */
	public Object reverseCacheLookup(IPath gcnoFile);
}
