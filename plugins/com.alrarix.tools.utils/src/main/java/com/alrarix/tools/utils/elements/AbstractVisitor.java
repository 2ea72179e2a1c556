package com.alrarix.tools.utils.elements;

/**
 * Base of the visitors that an {@link IVisitable} accepts. A node calls {@link #visit(IVisitable)}
 * from its accept method; the default walks nothing further and keeps visiting.
 */
public abstract class AbstractVisitor {

	/**
	 * Performs this visitor's operation on the given node.
	 * 
	 * @return true to go on visiting the node's children, false to stop
	 */
	public abstract boolean visit(IVisitable node);
}
