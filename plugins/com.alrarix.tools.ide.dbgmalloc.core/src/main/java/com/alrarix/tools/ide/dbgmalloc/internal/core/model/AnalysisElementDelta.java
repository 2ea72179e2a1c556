/*
 * Records one element's change kind and flags, a list of child deltas and an array of memory event
 * deltas. Adding a child or setting event deltas also sets the matching flag, so the flags reflect
 * what was attached. The child getters filter the list by kind, and accept walks the tree depth
 * first in the order the children were added.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDeltaVisitor;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * A change of one analysis element, with its changed children and memory event deltas.
 */
public class AnalysisElementDelta implements IAnalysisElementDelta {

	/**
	 * A shared empty array, so getEventDeltas returns an empty array, not null, until deltas are
	 * set.
	 */
	private static final IMemoryEventDelta[] NO_EVENTS = new IMemoryEventDelta[0];

	private IAnalysisElement fElement;
	private int fKind;
	private int fFlags;
	/**
	 * Child deltas in the order they were added.
	 */
	private ArrayList fChildren = new ArrayList();
	private IMemoryEventDelta[] fEventDeltas = NO_EVENTS;

	public AnalysisElementDelta(IAnalysisElement element, int kind, int flags) {
		fElement = element;
		fKind = kind;
		fFlags = flags;
	}

	public void addChild(IAnalysisElementDelta child) {
		fChildren.add(child);
		fFlags |= F_CHILDREN;
	}

	public void setEventDeltas(IMemoryEventDelta[] deltas) {
		// Stores the given array as is, not a copy. The flag is set even when the array is empty.
		fEventDeltas = deltas;
		fFlags |= F_EVENTS;
	}

	private IAnalysisElementDelta[] getChildren(int kind) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < fChildren.size(); i++) {
			IAnalysisElementDelta d = (IAnalysisElementDelta) fChildren.get(i);
			// A kind of 0 means no filter and returns every child. Any other value keeps only
			// children of that kind.
			if (kind == 0 || d.getKind() == kind) {
				list.add(d);
			}
		}
		// A new array is built on each call.
		return (IAnalysisElementDelta[]) list.toArray(new IAnalysisElementDelta[list.size()]);
	}

	public IAnalysisElementDelta[] getAddedChildren() {
		return getChildren(ADDED);
	}

	public IAnalysisElementDelta[] getAffectedChildren() {
		return getChildren(0);
	}

	public IAnalysisElementDelta[] getChangedChildren() {
		return getChildren(CHANGED);
	}

	public IAnalysisElementDelta[] getRemovedChildren() {
		return getChildren(REMOVED);
	}

	public IAnalysisElement getElement() {
		return fElement;
	}

	public int getFlags() {
		return fFlags;
	}

	public int getKind() {
		return fKind;
	}

	public IMemoryEventDelta[] getEventDeltas() {
		return fEventDeltas;
	}

	public void accept(IAnalysisElementDeltaVisitor visitor) throws CoreException {
		// If visit returns false, this delta's whole subtree is skipped. A CoreException from any
		// visit stops the walk.
		if (visitor.visit(this)) {
			for (int i = 0; i < fChildren.size(); i++) {
				((IAnalysisElementDelta) fChildren.get(i)).accept(visitor);
			}
		}
	}
}
