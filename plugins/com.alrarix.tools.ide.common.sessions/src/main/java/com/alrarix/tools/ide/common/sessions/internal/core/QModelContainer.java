/*
 * Adds child list management to QModelNode: children are held in a list guarded by the instance
 * lock. Adding or removing a child first updates the list, then fires a local ADDED or REMOVED
 * event from the child that bubbles up through its parents.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQModelContainer;
import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;
import com.alrarix.tools.ide.common.sessions.core.events.QModelChangeEventFactory;

import java.util.ArrayList;

public class QModelContainer extends QModelNode implements IQModelContainer {
	protected ArrayList children;

	public QModelContainer() {
		super();
		children = new ArrayList(0);
	}
	public synchronized IQModelNode [] getChildren() {
		return (IQModelNode[])children.toArray(new IQModelNode[children.size()]);
	}
	/**Returns true if the node has children, false otherwise.
	 * 
	 * @return boolean
	 */
	public synchronized boolean hasChildren() {
		if (children.size() > 0)
			return true;
		return false;
	}
	public void addElement(IQModelNode newObject) {
		// The parent must be set before notifying, because notifyChanged finds the next listener
		// level through the node's parent.
		doAddElement(newObject);
		IQModelChangeEvent event = QModelChangeEventFactory.createLocalEvent(this, newObject, IQModelDelta.ADDED, IQModelDelta.NO_CHANGE);
		newObject.notifyChanged(event, true);
	}
	public void deleteElement(IQModelNode qobject) {
		// doRemoveElement leaves the removed node's parent set, which is what lets the REMOVED
		// event still reach this container.
		doRemoveElement(qobject);
		IQModelChangeEvent event = QModelChangeEventFactory.createLocalEvent(this, qobject, IQModelDelta.REMOVED, IQModelDelta.NO_CHANGE);
		qobject.notifyChanged(event, true);
	}
	public synchronized int getChildrenCount() {
		return children.size();
	}

	protected synchronized boolean doAddElement(IQModelNode newObject) {
		newObject.setParent(this);
		return children.add(newObject);
	}

	protected synchronized boolean doRemoveElement(IQModelNode qobject) {
		return children.remove(qobject);
	}
}
