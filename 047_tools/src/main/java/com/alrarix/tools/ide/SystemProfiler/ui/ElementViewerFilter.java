/*
 * Hides trace elements whose leaf descendants are all on an exclusion list. Only leaves are
 * stored: adding or removing a node with children recurses down to its leaves. The viewer callback
 * applies the same test to an ITraceElement and to a TraceEvent's owner, and lets any other object
 * through. The list is a WeakHashMap keyed by element, so an entry can vanish once its element is
 * no longer referenced elsewhere. Every public method is synchronized on this filter.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;

import java.util.WeakHashMap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ElementViewerFilter extends ViewerFilter implements ITraceElementFilter {

	WeakHashMap exclude_list = new WeakHashMap();
	/**
	 * Value stored for each excluded leaf; lookups only check that it is non-null.
	 */
	public final String yes = "yes";
	
	public synchronized boolean select(ITraceElement element) {
		// When nothing is excluded, the test passes without walking the tree.
		if (exclude_list.isEmpty())
			return true;

		if (exclude_element(element)) // it was filtered out by the entire hierarchy chain
			return false;

		return true;
	}
	
	public synchronized boolean select(Viewer viewer, Object parent, Object element) {

		if (element instanceof ITraceElement)
			return select((ITraceElement)element);
		
		if (element instanceof TraceEvent)				// the elements are events and the parent(passed by the viewer) - an element
			return select(((TraceEvent)element).owner);
				
		return true; 
	}

	/**
	 * A node counts as excluded only if every child subtree is excluded. For example, a parent
	 * with leaf L1 listed and leaf L2 not listed stays visible because L2 is kept.
	 */
	private boolean exclude_element(ITraceElement el) {
		
		ITraceElement[] kids = el.getChildren();

		if (kids == null || kids.length == 0) {
			return exclude_list.get(el) != null;
		} else {
			for (int i = 0; i < kids.length; i++) {
				if (!exclude_element(kids[i]))
					return false;
			}

			return true;
		}
	}

	public synchronized void addFilteredOutElement(ITraceElement el) {
		addFilteredElement(exclude_list, el);
	}

	public synchronized void removeFilteredOutElement(ITraceElement el) {
		removeFilteredElement(exclude_list, el);
	}

	public synchronized void clearFilteredOutElements() {
		exclude_list.clear(); // empty the hashtable
	}

	/**
	 * Returns a snapshot of the listed leaves, not the nodes that were passed to
	 * addFilteredOutElement.
	 */
	public synchronized ITraceElement[] getFilteredOutElements() {
		return (ITraceElement[]) exclude_list.keySet().toArray(
				new ITraceElement[0]);
	}

	private synchronized void addFilteredElement(WeakHashMap list,
			ITraceElement el) {
		ITraceElement[] kids = el.getChildren();
		// A node with children is never stored itself. Its leaves are stored instead, so children
		// added to it later are not covered.
		if (kids == null || kids.length == 0) 					// don't filter out nodes that have children, instead filter out their children
			list.put(el, yes);
		else {
			for (int i = 0; i < kids.length; i++)
				addFilteredOutElement(kids[i]);
		}

	}

	private synchronized void removeFilteredElement(WeakHashMap list,
			ITraceElement el) {
		ITraceElement[] kids = el.getChildren();

		if (kids == null || kids.length == 0) {
			list.remove(el);
		} else {
			for (int i = 0; i < kids.length; i++)
				removeFilteredElement(list, kids[i]);
		}

	}

}
