/*
 * Wraps one model delta as an event. The source is held by EventObject, while getNode and toString
 * both read through the stored delta.
 */
package com.alrarix.tools.ide.common.sessions.internal.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;

import java.util.EventObject;

public class QModelChangeEvent extends EventObject implements IQModelChangeEvent {
	
	private static final long serialVersionUID = 7689505103513127310L;
	/**
	 * Set only by the constructor. getNode dereferences it, so a null delta makes getNode throw
	 * NullPointerException.
	 */
	private IQModelDelta delta;

	public QModelChangeEvent(Object source, IQModelDelta delta) {
		super(source);
		this.delta = delta;
	}

	public IQModelDelta getDelta() {
		return delta;
	}

	public IQModelNode getNode() {
		return delta.getNode();
	}
	
	public String toString() {
		return getSource() + " -> {" + getDelta() + "}"; 
	}
}
