package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Parents within the coverage model must implement this interface.
 * 
 *
 */
public interface ICoverageParent extends ICoverageElement {
	/**
	 * Returns the children of this element.
	 * 
	 * @return Children of this element.
	 * @throws CoreException Thrown if the children cannot be retrieved.
	 */
	public ICoverageElement[] getChildren() throws CoreException;
}
