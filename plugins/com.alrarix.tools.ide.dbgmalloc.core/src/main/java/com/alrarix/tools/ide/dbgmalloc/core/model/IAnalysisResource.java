package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * An analysis resource is a core analysis model element corresponding to an
 * underlying resource.
 */
public interface IAnalysisResource extends IAdaptable, IAnalysisElement, IAnalysisParent {
	/**
	 * Returns the analysis project that contains this analysis resource,
	 * or <code>null</code> if this resource is not contained in a project
	 * (this is only the case for the model itself).
	 * @return returns the owning analysis project, or <code>null</code> if none
	 */
	public IAnalysisProject getProject();
	/**
	 * Returns the IResource associated with this analysis resource.
	 * @return corresponding analysis resource
	 */
	public IResource getResource();
}
