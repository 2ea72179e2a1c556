/*
 * Feeds a JFace tree viewer a flat list: arrays are returned as-is, Iterables are copied into a
 * new array, and any other input yields an empty array.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.Iterables;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ArrayTreeContentProvider implements ITreeContentProvider {

	private final Object[] nothing = new Object[0];

	public Object[] getElements(Object input) {
		return input instanceof Object[] ? (Object[])input : input instanceof Iterable ? Iterables.toArray((Iterable<?>)input, Object.class) : nothing;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Every element is a leaf with no children and no parent.
	 */
	public Object[] getChildren(Object parentElement) {
		return nothing;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

}
