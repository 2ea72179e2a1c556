package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies trace elements either as a tree or as a flat list, chosen by fFlags. The optional
 * ITraceFilter drops elements at every level.
 */
public class ElementContentProvider implements ITreeContentProvider {
	
	/**
	 * When compressing the tree, if a tracepoint parent contains only
	 * one leaf node of a given type, then that leaf node will not be 
	 * displayed but instead replaced by its parent.
	 */
	public static final int COMPRESS_SINGLE_CHILDREN = 0x1; 
	
	/**
	 * When this flag is set in a tree, only leaf elements are shown.
	 */
	public static final int LEAF_NODES_ONLY          = 0x2; //Only leaf elements are included.
	
	/**
	 * When displayed in a tree, INCLUDE_PARENTS flag causes leaf elements 
	 * to be shown as well as their parents.
	 */
	public static final int INCLUDE_PARENTS          = 0x4; // Only applicable if leaf elements only flag is set.
	
	public ElementContentProvider(int flags) {
		super();
		fFlags = flags;
		fTraceFilters = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}
	public int getFlags( ) {
		return fFlags;
	}
	public void setFlags(int newFlags) {
		fFlags = newFlags;
	}
	public void setFilters(ITraceFilter filters) {
		this.fTraceFilters = filters;
	}
	public ITraceFilter getFilters() {
		return fTraceFilters;
	}
	/**
	 * Orders siblings first by class bucket. Within one class they go by name, ignoring case, or
	 * by ID.
	 */
	class BucketComparator implements Comparator {
		boolean fSortByID;
		ArrayList uniqueElements;
		public BucketComparator(ITraceElement[] elements) {
			uniqueElements = new ArrayList();
			// Builds the bucket order from classes in order of first appearance; a class already
			// present is skipped. TraceInterruptElement is inserted at the front, so interrupts
			// sort before every other class.
			for (int i = 0; i < elements.length; i++) {
				if ( !uniqueElements.contains(elements[i].getClass())) 
				if (elements[i].getClass().equals(TraceInterruptElement.class)) {
					uniqueElements.add(0, elements[i].getClass());
				} else {
					uniqueElements.add(elements[i].getClass());
				}
			}
		}
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			// Within the same class, objects that are not ITraceElement compare as equal.
			if (o1.getClass().equals(o2.getClass())) {
				ITraceElement e1,e2;
				try {
					e1 =(ITraceElement) o1; e2 =(ITraceElement) o2;
				} catch (Exception e) {
					return 0;
				}
				// fSortByID starts false, so name order applies unless it is set.
				if (fSortByID) {
					return e1.getID() - e2.getID();
				}
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
			// Different classes compare by bucket position. Both classes are present, because the
			// list was built from the array being sorted.
			int index1 = uniqueElements.indexOf(o1.getClass());
			int index2 = uniqueElements.indexOf(o2.getClass());
			return (index1 - index2);
		}
		/* (non-Javadoc)
		 * @see java.util.Comparator#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			return false;
		}

	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		fEventProvider = getEventProvider(newinput);
	}
	
	/**
	 * Returns the trace event provider to use to fetch the elements to display
	 * based on the type of the input object. This method handles only objects
	 * of Type ITraceEventProvider and objects that are instances of IAdaptable
	 * and adapt to an ITraceEventProvider.   
	 * @return can be <code>null</code> if <code>input</code> is not adaptable
	 * to an <code>ITraceEventProvider</code>.
	 */
	protected ITraceEventProvider getEventProvider(Object input) {
		// ITraceEventProvider is tested first, so an input that is one is used directly instead of
		// going through getAdapter.
		if ( input instanceof ITraceEventProvider ) {
			return ((ITraceEventProvider)input);
		} else if ( input instanceof IAdaptable ) {
			return ((IAdaptable)input).getAdapter(ITraceEventProvider.class);
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object input) {
		Object[] ret;
		// LEAF_NODES_ONLY gives a flat list. INCLUDE_PARENTS is only read in that case.
		if ( (fFlags & LEAF_NODES_ONLY) == LEAF_NODES_ONLY) {
			ret = getFlatElementList(getEventProvider(input),(fFlags & INCLUDE_PARENTS) == INCLUDE_PARENTS);
		} else {
			ret = getTreeRootElements(getEventProvider(input));
		}
		return ret;
	}
	/**
	 * Keeps the manager's order without sorting. A leaf is an element with zero children; with
	 * includeParents every element is kept. A null provider gives an empty array.
	 */
	private Object[]getFlatElementList(ITraceEventProvider input, boolean includeParents) {
		if ( input == null ) return new Object[0];
		ITraceElement allElements[] = input.getTraceElementManager().getAllElements(); 
		ArrayList newElements = new ArrayList();
		for ( int i = 0; i < allElements.length; i++) {
			if (  includeParents || allElements[i].getChildren().length <= 0 ) {
				//This is a leaf node, or parents are included;
				if ( fTraceFilters != null) {
					if (fTraceFilters.select(allElements[i])) {
						newElements.add(allElements[i]);
					}
				} else {
					newElements.add(allElements[i]);
				}
			}
		}
		return newElements.toArray();
	}
	private Object[]getTreeRootElements(ITraceEventProvider input) {
		if ( input == null ) return new Object[0];
		ITraceElement allElements[] = input.getTraceElementManager().getTopLevelElements();
		// Arrays.sort reorders the array returned by the manager itself.
		Arrays.sort(allElements,new BucketComparator(allElements));
		if (fTraceFilters == null) {
			return allElements;
		} else {
			ArrayList newElements = new ArrayList();
			for (int i = 0; i < allElements.length; i++) {
				if (fTraceFilters.select(allElements[i])) {
					newElements.add(allElements[i]);
				}
			}
			return newElements.toArray();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		// In flat mode no element has children, so rows never expand.
		if ( parent instanceof ITraceElement && (fFlags & LEAF_NODES_ONLY) != LEAF_NODES_ONLY) {
			ITraceElement allChildren[] = ((ITraceElement)parent).getChildren();
			Arrays.sort(allChildren,new BucketComparator(allChildren));
			if (fTraceFilters == null) {
				return allChildren;
			} else {
				ArrayList newElements = new ArrayList();
				for (int i = 0; i < allChildren.length; i++) {
					if (fTraceFilters.select(allChildren[i])) {
						newElements.add(allChildren[i]);
					}
				}
				return newElements.toArray(new ITraceElement[0]);
			} 
		} else {
			return new Object[0];
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if ( element instanceof ITraceElement ) {
			return ((ITraceElement)element).getParent();
		} else return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if ( element instanceof ITraceElement && (fFlags & LEAF_NODES_ONLY) != LEAF_NODES_ONLY) {
			int kidcount = ((ITraceElement)element).getChildren().length;
			if ( kidcount == 0 ) return false;
			// With COMPRESS_SINGLE_CHILDREN, an element with exactly one child reports no
			// children. It then shows no expander.
			if ( kidcount == 1 && (fFlags & COMPRESS_SINGLE_CHILDREN) != 0) return false;
			return true;
		}
		return false;
	}
	int fFlags = 0;
	ITraceEventProvider fEventProvider; //the current event provider
	ITraceFilter fTraceFilters;
}
