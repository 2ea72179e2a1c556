package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMElementDelta;
import com.alrarix.tools.ide.mat.core.model.IMElementDeltaVisitor;
import com.alrarix.tools.ide.mat.core.model.IMEventDelta;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of changes rooted at the element it is made for (the model). Each change is recorded on
 * a child delta reached through the element's ancestors; those ancestors are marked changed with
 * F_CHILDREN.
 */
public class MElementDelta implements IMElementDelta {

	private static final IMEventDelta[] NO_EVENTS = new IMEventDelta[0];

	final IMElement fElement;
	int fKind = CHANGED;
	int fFlags;
	final List fChildren = new ArrayList();

	public MElementDelta(IMElement element) {
		fElement = element;
	}

	public void added(IMElement element) {
		getDelta(element).fKind = ADDED;
	}

	public void removed(IMElement element) {
		getDelta(element).fKind = REMOVED;
	}

	public void changed(IMElement element, int flags) {
		getDelta(element).fFlags |= flags;
	}

	public void connected(IMElement element) {
		changed(element, F_CONNECTED);
	}

	public void disconnected(IMElement element) {
		changed(element, F_DISCONNECTED);
	}

	/**
	 * Returns the delta of the element in this tree, adding it and the deltas of its ancestors
	 * below this one when missing. An element whose ancestors do not lead to this delta's
	 * element is put directly below it.
	 */
	private MElementDelta getDelta(IMElement element) {
		if (element == null || element.equals(fElement)) {
			return this;
		}
		MElementDelta parent = getDelta(element.getParent());
		parent.fFlags |= F_CHILDREN;
		for (int i = 0; i < parent.fChildren.size(); i++) {
			MElementDelta child = (MElementDelta) parent.fChildren.get(i);
			if (child.fElement.equals(element)) {
				return child;
			}
		}
		MElementDelta child = new MElementDelta(element);
		parent.fChildren.add(child);
		return child;
	}

	private IMElementDelta[] getChildrenOfKind(int kind) {
		List list = new ArrayList();
		for (int i = 0; i < fChildren.size(); i++) {
			MElementDelta child = (MElementDelta) fChildren.get(i);
			if (kind == 0 || child.fKind == kind) {
				list.add(child);
			}
		}
		return (IMElementDelta[]) list.toArray(new IMElementDelta[list.size()]);
	}

	public IMElementDelta[] getAddedChildren() {
		return getChildrenOfKind(ADDED);
	}

	public IMElementDelta[] getAffectedChildren() {
		return getChildrenOfKind(0);
	}

	public IMElementDelta[] getChangedChildren() {
		return getChildrenOfKind(CHANGED);
	}

	public IMElementDelta[] getRemovedChildren() {
		return getChildrenOfKind(REMOVED);
	}

	public IMElement getElement() {
		return fElement;
	}

	public int getFlags() {
		return fFlags;
	}

	public int getKind() {
		return fKind;
	}

	public IMEventDelta[] getEventDeltas() {
		return NO_EVENTS;
	}

	public void accept(IMElementDeltaVisitor visitor) throws MException {
		if (visitor.visit(this)) {
			IMElementDelta[] children = getAffectedChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].accept(visitor);
			}
		}
	}
}
