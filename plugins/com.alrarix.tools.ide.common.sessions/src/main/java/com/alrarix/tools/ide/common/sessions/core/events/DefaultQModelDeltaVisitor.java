/*
 * Dispatches a delta to one hook per kind: the ADDED and REMOVED hooks return false and the
 * CHANGED hook returns true. Kinds outside those three fall through to true. Each hook can be
 * overridden on its own.
 */
package com.alrarix.tools.ide.common.sessions.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;

public class DefaultQModelDeltaVisitor implements IQModelDeltaVisitor {
	public boolean visit(IQModelDelta delta) {
		switch(delta.getKind()) {
		case IQModelDelta.ADDED :
			return visitAdded(delta.getNode());
		case IQModelDelta.REMOVED :
			return visitRemoved(delta.getNode());
		case IQModelDelta.CHANGED :
			return visitChanged(delta.getNode());
		}
		return true;
	}
	public boolean visitChanged (IQModelNode node) {
		return true;
	}
	public boolean visitRemoved (IQModelNode node) {
		return false;
	}
	public boolean visitAdded (IQModelNode node) {
		return false;
	}
}
