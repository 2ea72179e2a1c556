package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryGroupEvent;

/**
 * Group whose size comes from setSize until children are set. After that it comes from the
 * children array.
 */
public abstract class MemoryGroupEvent implements IMemoryGroupEvent {
	private IMemoryEvent[] children;
	private int size;

	/**
	 * Set the children of this group.
	 * 
	 * @param children the children to set
	 */
	public final void setChildren(IMemoryEvent[] children) {
		this.children = children;
	}

	/**
	 * Sets the number of children in this group, which is used during construction when the children are not known.
	 * 
	 * @param size the number of children in this group
	 */
	public final void setSize(int size) {
		this.size = size;
	}

	@Override
	public IMemoryEvent[] getChildren() {
		return children;
	}

	public int size() {
		// Calling setChildren(null) makes the count from setSize apply again.
		return children != null ? children.length : size;
	}
}
