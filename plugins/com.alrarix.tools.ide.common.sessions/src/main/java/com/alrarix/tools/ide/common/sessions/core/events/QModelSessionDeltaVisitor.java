/*
 * Filters a delta walk to session nodes. The root node yields true, and a session node is routed
 * by kind to a hook that also receives the delta's flags. Every other node yields false. All three
 * hooks return false until overridden.
 */
package com.alrarix.tools.ide.common.sessions.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQModelRoot;
import com.alrarix.tools.ide.common.sessions.core.IQSession;

import org.eclipse.core.runtime.CoreException;

public class QModelSessionDeltaVisitor implements IQModelDeltaVisitor {

	public boolean visit(IQModelDelta delta) throws CoreException {
		IQModelNode node = delta.getNode();
		if (node instanceof IQModelRoot) {
			return true;
		}
		if (node instanceof IQSession) {
			IQSession session = (IQSession) node;
			int flags = delta.getFlags();
			int kind = delta.getKind();
			switch (kind) {
			case IQModelDelta.ADDED:
				return visitAdded(session, flags);
			case IQModelDelta.REMOVED:
				return visitRemoved(session, flags);
			case IQModelDelta.CHANGED:
				return visitChanged(session, flags);
			default:
				break;
			}
		} 
		// Reached for non-session nodes and for session deltas whose kind matches none of the
		// three cases.
		return false;
	}
	
	public boolean visitChanged(IQSession node, int flags) throws CoreException {
		return false;
	}

	public boolean visitRemoved(IQSession node, int flags) throws CoreException {
		return false;
	}

	public boolean visitAdded(IQSession node, int flags) throws CoreException {
		return false;
	}

}
