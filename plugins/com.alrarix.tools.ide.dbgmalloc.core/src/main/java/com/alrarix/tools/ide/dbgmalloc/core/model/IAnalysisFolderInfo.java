package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * An analysis folder info represents a container analysis resource of type {@link IAnalysisResourceInfo#FOLDER}.
 */
public interface IAnalysisFolderInfo extends IAnalysisResourceInfo {
	/**
	 * Returns this folder's child resources
	 * @return child resources
	 * @throws CoreException
	 */
	public IResource[] getChildResources() throws CoreException;
}
