/*
 * Supplies a tree viewer's rows: an arc's children are its references, a collection input yields
 * its elements, and anything else has none.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	final AbstractProfilerViewer view;

	ViewContentProvider( final AbstractProfilerViewer view) {
		super();
		this.view = view;
	}
	public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {}
	public void dispose() {}
	public Object[] getElements(final Object parent) {
		return getChildren(parent);
	}
	/**
	 * Parents are not tracked; paths to a row are built from the top, as TreeFinder does with
	 * TreePath.
	 */
	public Object getParent(final Object child) {
		return null;
	}
	public Object [] getChildren(final Object parent) {
		if (parent instanceof IArc) {
			IArc arc = (IArc)parent;
			List list = arc.getReferences();
			return list.toArray();
		}
		if (parent instanceof java.util.Collection) {
			return ((Collection)parent).toArray();
		}
		return Collections.EMPTY_LIST.toArray();
	}

	public boolean hasChildren(final Object parent) {
		// For a CallTreeViewer only children that pass its filter count, so a row whose children
		// are all filtered out shows no expand arrow.
		if (view instanceof CallTreeViewer) {
			ViewerFilter filter = ((CallTreeViewer)view).getFilter();
			if (filter.filter(view, parent, getChildren(parent)).length > 0) {
				return true;
			}
			return false;
		}

		if (getChildren(parent).length > 0) {
			return true;
		}
		return false;
	}
}
