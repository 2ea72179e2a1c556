package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * An analysis resource info contains structural information about an analysis resource.
 * These elements are used internally in the analysis model.
 */
public interface IAnalysisResourceInfo {
	/**
	 * These are the values getType() returns. They differ from IAnalysisElement kinds (10 and up),
	 * so compare them only with each other.
	 */
	int
		FOLDER = 0,
		FILE = 1;

	/**
	 * Dispose of this element.
	 */
	public void dispose();
	/**
	 * Return this element's children for the given resource.
	 * @param resource
	 * @return children
	 * @throws CoreException
	 */
	public IAnalysisElement[] getChildren(IAnalysisResource resource) throws CoreException;
	/**
	 * Type type of this info.
	 * @return resource type
	 */
	public int getType();
}
