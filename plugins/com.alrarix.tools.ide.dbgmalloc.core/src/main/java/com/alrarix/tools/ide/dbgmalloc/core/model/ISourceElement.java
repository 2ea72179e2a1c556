package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Provides a source model element.
 * Source element are associated with a single source location
 * within a binary.
 */
public interface ISourceElement extends ISessionElement {

	/**
	 * Returns the binary associated with this location.
	 * @return corresponding binary in the model
	 */
	public IBinary getBinary();
	/**
	 * Returns whether the source code for this location is available.
	 * @return <code>true</code> if it is available
	 */
	public boolean isSourceAvailable();
	/**
	 * Returns the source location.
	 * @return path to source code
	 */
	public IPath getSourcePath();
	/**
	 * Returns the source line.
	 * @return line in source code
	 */
	public int getSourceLine();
	/**
	 * Returns the resource.
	 * @return resource
	 */
	public IResource getResource();
	/**
	 * Returns whether this location is a library.
	 * @return <code>true</code> if it is a library
	 */
	public boolean isLibrary();
	/**
	 * Returns the function name for this element.
	 * @return name of function
	 */
	public String getFunctionName();
	/**
	 * Returns the offset of this element.
	 * @return function offset
	 */
	public int getFunctionOffset();
	/**
	 * Returns the library name, if contained in one. Otherwise
	 * this method returns <code>null</code>.
	 * @return library name, or <code>null</code> if none
	 */
	public String getLibraryName();
}
