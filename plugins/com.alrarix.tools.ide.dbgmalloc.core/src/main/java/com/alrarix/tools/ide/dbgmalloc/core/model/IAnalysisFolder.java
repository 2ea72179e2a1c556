package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * An analysis folder is a {@link IAnalysisResource} of type {@link IAnalysisResource#ANALYSIS_FOLDER}.
 */
public interface IAnalysisFolder extends IAnalysisResource {
	/**
	 * Finds the member element of this folder at the given path.
	 */
	public IAnalysisElement findMember(IPath path) throws CoreException;

	/**
	 * Returns the path of this folder, relative to its parent.
	 * @return folder path
	 */
	public IPath getPath();
}
