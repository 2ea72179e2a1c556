/*
 * Model nodes that hold child nodes, with calls to list, count, add and remove them.
 */
package com.alrarix.tools.ide.common.sessions.core;

/**
 * A model node with children.
 */
public interface IQModelContainer extends IQModelNode {

	public IQModelNode[] getChildren();

	public boolean hasChildren();

	public int getChildrenCount();

	public void addElement(IQModelNode newObject);

	public void deleteElement(IQModelNode qobject);
}
