package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

/**
 * An analysis file represents a leaf analysis resource of type {@link IAnalysisResource#ANALYSIS_FILE}.
 */
public interface IAnalysisFile extends IAnalysisResource, IStorage {
	/**
	 * Returns <code>true</code> if the file resource is in sync with the
	 * file system. This informs whether the underlying file exists. As
	 * <code>IAnalysisFile</code>s will only be available for files generated
	 * it is not necessary for them to exist.
	 * @return <code>true</code> if the file exists
	 * @throws CoreException in the event resource information cannot be obtained
	 */
	public boolean isInSync() throws CoreException;
}
