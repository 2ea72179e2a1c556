/*
 * A folder that also gives the project's root path.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.IPath;

public interface ICoverageProject extends ICoverageFolder {
	public IPath getProjectRootPath();
}
