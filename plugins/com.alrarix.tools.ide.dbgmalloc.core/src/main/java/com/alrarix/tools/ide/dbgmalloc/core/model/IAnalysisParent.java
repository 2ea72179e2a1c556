package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * An analysis element that has children.
 */
public interface IAnalysisParent {
	/**
	 * Returns this element's children, or an empty array if this
	 * element has no children.
	 * @return array of children
	 * @throws CoreException
	 */
	public IAnalysisElement[] getChildren() throws CoreException;
	/**
	 * Whether this element has one or more children.
	 * @return <code>true</code> if it has children, <code>false</code> otherwise
	 */
	public boolean hasChildren();
}
