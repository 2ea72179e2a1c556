package com.alrarix.tools.bbt.xml.core.model;

import org.eclipse.core.runtime.IPath;

/**
 * Resolves the paths a descriptor names (asset source paths) to locations in the file system.
 */
public interface IPathResolver {

	/**
	 * @param path
	 *            a path as the descriptor gives it, relative to the project or absolute
	 * @return its file system location, or null when it cannot be resolved
	 */
	IPath resolve(String path);
}
