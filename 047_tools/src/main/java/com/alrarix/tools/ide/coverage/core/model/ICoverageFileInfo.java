/*
 * Per-file data behind a coverage file: sync status, coverage figures, and the functions of a
 * given file.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageFileInfo extends ICoverageResourceInfo, ICoverageData {
	boolean isInSync();
	ICoverageFunction[] getFunctions(ICoverageFile coverageFile) throws CoreException;
}
