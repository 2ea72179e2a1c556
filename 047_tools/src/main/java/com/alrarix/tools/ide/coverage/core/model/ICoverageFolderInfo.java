/*
 * Per-folder data that lists the workspace resources beneath a folder, in addition to the shared
 * info methods.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface ICoverageFolderInfo extends ICoverageResourceInfo{
	IResource[] getChildResources() throws CoreException;
	
}
