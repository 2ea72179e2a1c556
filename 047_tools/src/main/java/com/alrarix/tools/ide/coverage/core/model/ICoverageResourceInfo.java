/*
 * Backing data for a coverage resource, tagged FOLDER or FILE by getType, which builds that
 * resource's children and is released by dispose.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

public interface ICoverageResourceInfo {
	static final int FOLDER = 0;
	static final int FILE = 1;
	int getType();
	ICoverageElement[] getChildren(ICoverageResource coverageResource) throws CoreException;
	void dispose();
}
