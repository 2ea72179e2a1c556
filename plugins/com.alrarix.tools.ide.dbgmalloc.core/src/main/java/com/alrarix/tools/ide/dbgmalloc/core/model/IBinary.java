package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a binary in the model.
 */
public interface IBinary extends ISessionElement {
	/**
	 * Returns the name of the binary object.
	 * @return binary name
	 */
	public String getName();
	/**
	 * Returns the location of where this binary object is stored of on the filesystem.
	 * @return file system location
	 */
	public IPath getLocation();
	/**
	 * Returns whether this binary has debug information.
	 * @return <code>true</code> if it has debug information
	 */
	public boolean hasDebug();
	/**
	 * Returns whether this binary is an executable.
	 * @return <code>true</code> if it is an executable
	 */
	public boolean isExecutable();
	/**
	 * Returns whether this binary represents a shared library
	 * @return <code>true</code> if it is a shared library
	 */
	public boolean isSharedLib();
}
