package com.alrarix.tools.ide.fsys.ui;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for files by class.
 * 
 * This can be added to a TreeViewer or ListViewer. New classes to be filtered
 * can be added using addClass().
 */
public class FsysClassFilter extends ViewerFilter {
	ArrayList rejectClasses = new ArrayList();
	

	/** 
	 * Add a class to be filtered.
	 */
	public void addClass(Class cl)
	{
		rejectClasses.add(cl);
	}
	
	/**
	 * Rejects instances of any added class, including subclasses. With no classes added,
	 * everything passes.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Iterator i = rejectClasses.iterator();
		while (i.hasNext())
		{
			Class cl = (Class) i.next();
			if (cl.isInstance(element)) return false;
		}
		return true;
	}

	public void dispose() {
		// After dispose the list is empty, so the filter passes every element.
		rejectClasses.clear();
	}

}
