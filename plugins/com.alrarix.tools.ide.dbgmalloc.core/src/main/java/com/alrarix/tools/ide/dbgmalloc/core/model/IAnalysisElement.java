package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * Analysis model element interface.
 */
public interface IAnalysisElement extends ISessionElement, IAdaptable {

	/** Model kind constants */
	public static final int 
		ANALYSIS_MODEL = 10;
	/**
	 * These kinds are compared with getElementType(); they do not overlap IAnalysisResourceInfo's
	 * FOLDER and FILE values (0 and 1), so the two sets must not be mixed.
	 */
	public static final int
		ANALYSIS_SESSION = 11;
	public static final int
		ANALYSIS_PROJECT = 12;
	public static final int
		ANALYSIS_FOLDER = 13;
	public static final int
		ANALYSIS_FILE = 14;

	/**
	 * Returns the type of this element (kind).
	 * @return element type
	 */
	public int getElementType();
	/**
	 * Returns the element name.
	 * @return name
	 */
	public String getName();
	/**
	 * Returns the parent analysis element.
	 * @return parent element
	 */
	public IAnalysisElement getParent();
	/**
	 * Returns the analysis model that this element belongs to.
	 * @return model
	 */
	public IAnalysisModel getModel();
	/**
	 * Returns the resource for this element, or <code>null</code> if
	 * none.
	 * @return underlying resource or <code>null</code>
	 */
	public IResource getResource();
	/**
	 * Returns the full, absolute path of this element, relative to the workspace, 
	 * or <code>null</code> if this element is not handle to an
	 * underlying resource.
	 * The path is always absolute.
	 * @return full path to this resource, or <code>null</code>
	 */
	public IPath getFullPath();
	/**
	 * Returns whether this element exists in the model.
	 * @return <code>true</code> if this element exists, <code>false</code> otherwise.
	 */
	public boolean exists();
	/**
	 * Returns whether this analysis element is open.
	 * Resources are always open while analysis elements are open if the underlying
	 * resource is accessible.
	 * @return <code>true</code> if it is open, <code>false</code> otherwise
	 */
	public boolean isAccessible();
}
