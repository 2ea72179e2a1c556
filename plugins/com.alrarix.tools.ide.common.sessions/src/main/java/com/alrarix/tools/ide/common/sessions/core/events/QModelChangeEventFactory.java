/*
 * Builds change events whose delta tree describes a node change, either alone or nested under one
 * NO_CHANGE delta per ancestor so that a listener at the root can walk down to the change.
 * Ancestors are found by following getParent until it returns null. The immediate parent of an
 * added or removed node is flagged CONTENT. wrapParentEvent adds one more level to an existing
 * event as it is passed up the tree.
 */
package com.alrarix.tools.ide.common.sessions.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelContainer;
import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.internal.core.events.QModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.internal.core.events.QModelDelta;

import java.util.ArrayList;

public class QModelChangeEventFactory {

	public static IQModelChangeEvent createAddEvent(Object source, IQModelNode node) {
		QModelDelta nodeDelta = new QModelDelta(node, IQModelDelta.ADDED);
		nodeDelta = createParentChain(nodeDelta, true);
		return new QModelChangeEvent(source, nodeDelta);
	}

	public static IQModelChangeEvent createRemoveEvent(Object source, IQModelNode node) {
		QModelDelta nodeDelta = new QModelDelta(node, IQModelDelta.REMOVED);
		nodeDelta = createParentChain(nodeDelta, true);
		return new QModelChangeEvent(source, nodeDelta);
	}

	public static IQModelChangeEvent createChangeEvent(Object source, IQModelNode node, int flags) {
		QModelDelta nodeDelta = new QModelDelta(node, IQModelDelta.CHANGED, flags);
		nodeDelta = createParentChain(nodeDelta, false);
		return new QModelChangeEvent(source, nodeDelta);
	}
	
	/**
	 * Produces a single delta with no ancestor chain; QModelNode and QModelContainer use this and
	 * let notifyChanged wrap one level per parent.
	 */
	public static IQModelChangeEvent createLocalEvent(Object source, IQModelNode node, int kind, int flags) {
		QModelDelta nodeDelta = new QModelDelta(node, kind, flags);
		return new QModelChangeEvent(source, nodeDelta);
	}


	public static IQModelContainer[] getParents(IQModelNode modelNode) {
		ArrayList list = new ArrayList();
		fillParents(modelNode, list);
		// Each ancestor must be an IQModelContainer, or toArray throws ArrayStoreException;
		// recursing before adding orders the array from root to immediate parent.
		return (IQModelContainer[])list.toArray(new IQModelContainer[list.size()]);
	}

	private static void fillParents(IQModelNode modelNode, ArrayList list) {
		IQModelNode parent = modelNode.getParent();
		if (parent == null) return;
		fillParents(parent, list);
		list.add(parent);
	}

	public static QModelDelta createParentChain(QModelDelta nodeDelta, boolean content) {
		IQModelContainer[] parents = getParents(nodeDelta.getNode());
		// Walking from the immediate parent outward, each new delta wraps the previous one; for
		// root R, container C and node N the result is R over C (CONTENT when content is true)
		// over N.
		for (int i = parents.length - 1; i >= 0 ; i--) {
			IQModelContainer modelContainer = parents[i];
			QModelDelta delta = new QModelDelta(modelContainer, IQModelDelta.NO_CHANGE);
			delta.setAffectedChildren(new IQModelDelta[] {nodeDelta});
			if (content && i == parents.length - 1) {
				delta.setFlags(IQModelDelta.CONTENT);
			}
			nodeDelta = delta;
		}
		return nodeDelta;
	}

	public static IQModelChangeEvent wrapParentEvent(IQModelNode parent, IQModelChangeEvent event) {
		int kind = event.getDelta().getKind();
		// The parent delta's kind is always 0, which equals NO_CHANGE; only the flags differ,
		// CONTENT for ADDED or REMOVED and 0 otherwise, including a wrapped NO_CHANGE delta.
		int pkind = 0;
		int pflags = 0;
		if (kind == IQModelDelta.ADDED || kind == IQModelDelta.REMOVED) {
			pflags = IQModelDelta.CONTENT;
			pkind = IQModelDelta.NO_CHANGE;
		}
		QModelDelta delta = new QModelDelta(parent, pkind, pflags);
		delta.setAffectedChildren(new IQModelDelta[]{event.getDelta()});
		return new QModelChangeEvent(event.getSource(), delta);
	}
}
