/*
 * Orders profile elements first by category, which is each element's class, and then by a
 * TraceElementComparator that sorts by name or by ID. The category list starts with
 * TraceInterruptElement at index 0 and grows whenever an element of a new class is seen. Category
 * numbers therefore depend on the order in which classes are first met. The comparator is rebuilt
 * whenever the sort qualifier or the category list changes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceElementComparator;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A special ViewerSorter that allows sorting by elements in a profile viewer 
 * by Name or by ID. 
 */
public class ElementViewerSorter extends ViewerSorter {
	public static final int SORT_BY_NAME = 0;
	/**
	 * Any qualifier other than SORT_BY_NAME makes the comparator receive false, meaning ID order.
	 */
	public static final int SORT_BY_ID = 2;
	ArrayList categories;
	public ElementViewerSorter() {
		super();
		categories = new ArrayList(5);
		categories.add(TraceInterruptElement.class);
	}
	int fSortQualifier = SORT_BY_NAME;
	public int getSortQualifier() {
		return fSortQualifier;
	}
	public void setSortQualifier(int sortQualifier) {
		fSortQualifier = sortQualifier;
		comparator = new TraceElementComparator(categories, (fSortQualifier == SORT_BY_NAME));
	}
    /**
     * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
     */
	public int category(Object element) {
		for (int i = 0; i < categories.size(); i++) {
			Class knownClasses = (Class)categories.get(i);
			// isInstance lets a subclass share the category of a class registered earlier.
			if ( knownClasses.isInstance(element)) {
				return i;
			}
		}
		Class elementClass = element.getClass();
		categories.add(elementClass);
		// An existing comparator is rebuilt to see the new category; if none exists yet, compare
		// builds one lazily.
		if (comparator != null) {
			comparator = new TraceElementComparator(categories, (fSortQualifier == SORT_BY_NAME));
		}
		return categories.size() - 1;
	}
    TraceElementComparator comparator = null;
	/**
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Both elements are categorized first, so their classes are in the list before the
		// comparator is built.
		category(e1);
		category(e2);
		if (comparator == null) {
			comparator = new TraceElementComparator(categories, (fSortQualifier == SORT_BY_NAME));
		}
		// Any exception from the comparator falls back to ViewerSorter's comparison by category
		// and then by label text.
		try {
			return comparator.compare(e1, e2);
		} catch (Exception e) {
		}
		return super.compare(viewer, e1, e2);
	}
}
