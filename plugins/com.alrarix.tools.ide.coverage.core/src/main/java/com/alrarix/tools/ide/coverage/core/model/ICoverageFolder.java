package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This represents a folder in the coverage model.
 * 
 *
 */
public interface ICoverageFolder extends ICoverageResource, ICoverageData {
	
	/**
	 * Returns the resource which matches the given path, or <code>null</code>. 
	 * 
	 * @param path The relative or absolute path to a resource.
	 * @return The resource which matched the path or <code>null</code> if no
	 * such resource exists.
	 * @throws CoreException
	 */
	public ICoverageElement findMember( IPath path ) throws CoreException;
}
