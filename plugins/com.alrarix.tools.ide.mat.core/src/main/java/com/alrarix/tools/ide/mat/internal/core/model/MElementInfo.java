package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached children of one model element.
 */
public class MElementInfo {

	private final List fChildren = new ArrayList();

	/**
	 * Adds the child unless it is already there.
	 */
	public synchronized void addChild(IMElement child) {
		if (!fChildren.contains(child)) {
			fChildren.add(child);
		}
	}

	public synchronized void removeChild(IMElement child) {
		fChildren.remove(child);
	}

	public synchronized IMElement[] getChildren() {
		return (IMElement[]) fChildren.toArray(new IMElement[fChildren.size()]);
	}

	public synchronized boolean hasChildren() {
		return !fChildren.isEmpty();
	}
}
