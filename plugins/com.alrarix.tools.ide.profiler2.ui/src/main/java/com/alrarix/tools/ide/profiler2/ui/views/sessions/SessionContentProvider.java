/*
 * Supplies the tree structure by asking model containers for their children and treating every
 * other element as a leaf. getParent returns null, so the viewer gets no path upward from an
 * element.
 */
package com.alrarix.tools.ide.profiler2.ui.views.sessions;

import com.alrarix.tools.ide.common.sessions.core.IQModelContainer;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of the sessions model: the input is the model root (or a collection of nodes), and each
 * container shows its children.
 */
public class SessionContentProvider implements ITreeContentProvider {
	/**
	 * One shared empty array serves all leaves, so no allocation is needed per call.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	public Object[] getElements(Object inputElement) {
		// A collection input lists its members as the top-level rows; any other input, such as the
		// model root, shows its own children.
		if (inputElement instanceof Collection) {
			return ((Collection) inputElement).toArray();
		}
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IQModelContainer) {
			return ((IQModelContainer) parentElement).getChildren();
		}
		return NO_CHILDREN;
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * The container answers directly, so the expand arrow can be decided without building the
	 * child array.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IQModelContainer) {
			return ((IQModelContainer) element).hasChildren();
		}
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
