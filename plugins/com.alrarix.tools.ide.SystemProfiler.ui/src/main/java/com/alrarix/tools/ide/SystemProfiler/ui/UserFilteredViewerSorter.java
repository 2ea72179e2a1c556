/*
 * Sorts viewer elements so that those matching a text pattern come before those that don't, then
 * orders elements within each group by the wrapped sorter or, without one, the default comparison.
 * The same pattern filter is handed out by getViewerFilter, so filtering and sorting follow one
 * pattern.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.dialogs.PatternFilter;

public class UserFilteredViewerSorter extends ViewerSorter {
	ViewerSorter fChildViewerSorter;
	PatternFilter fPatternFilter;
	boolean fSelectChildren;
	boolean fFilterEnabled;
	
	public UserFilteredViewerSorter() {
		this(null);
	}
	public UserFilteredViewerSorter(ViewerSorter subViewerSorter) {
		this(subViewerSorter, true);
	}
	public UserFilteredViewerSorter(ViewerSorter subViewerSorter, boolean selectKids) {
		fSelectChildren = selectKids;
		fChildViewerSorter = subViewerSorter;
		// With fSelectChildren false, a parent never counts as matching through its children, so
		// only elements that match themselves are visible.
		fPatternFilter = new PatternFilter() {
			protected boolean isParentMatch(Viewer viewer, Object element) {
				if (fSelectChildren) {
					return super.isParentMatch(viewer, element);
				} else {
					return false;
				}
			}
		};
	}
	//
	//	Set the pattern for selection
	public void setPattern(String pattern) {
		// A null or empty pattern turns grouping off, and compare then treats every element as
		// matching.
		fFilterEnabled = (pattern != null && pattern.length()>0);
		fPatternFilter.setPattern(pattern);
	}
	//
	//	Return the viewerfilter we're using for filtering children in our selection
	public ViewerFilter getViewerFilter() {
		return fPatternFilter;
	}
	//
	//	Return the viewer sorter
	public ViewerSorter getViewerSorter() {
		// Without a wrapped sorter, this sorter itself is returned.
		return fChildViewerSorter==null?this:fChildViewerSorter;
	}
	public int compare(Viewer viewer, Object e1, Object e2) {
		boolean sel1,sel2;
		if (fPatternFilter!=null && fFilterEnabled) {
			sel1 = fPatternFilter.isElementVisible(viewer, e1);
			sel2 = fPatternFilter.isElementVisible(viewer, e2);
		} else {
			sel1 = true;
			sel2 = true;
		}
		// If e1 matches and e2 doesn't, the result is -1, so e1 goes first; two matches or two
		// misses use the wrapped or default order.
		if (sel1 == sel2) {
			if (fChildViewerSorter!=null) {
				return fChildViewerSorter.compare(viewer, e1, e2);
			}
			return super.compare(viewer, e1, e2);
		} else {
			if (sel1 && !sel2) {
				return -1;
			}
			if (!sel1 && sel2) {
				return 1;	
			}
			return 0;
		}
	}

}
