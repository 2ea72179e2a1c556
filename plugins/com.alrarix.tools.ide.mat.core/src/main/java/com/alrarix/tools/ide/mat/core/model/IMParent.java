package com.alrarix.tools.ide.mat.core.model;

import java.util.List;

/**
 * Interface describing an element within a Model that can have children
 */
public interface IMParent {
	/**
	 * Return all children of the current IMElement
	 * @return an array of children
	 */
	public IMElement[] getChildren();

	/**
	 * Return all children of the specified type i.e. all sessions in the model
	 */
	public List getChildrenOfType(int elementType);

	/**
	 * Does this element have children?
	 * @return true if the element has children, false if not
	 */
	public boolean hasChildren();
}
