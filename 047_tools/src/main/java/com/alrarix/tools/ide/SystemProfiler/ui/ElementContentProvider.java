/*
 * Feeds a JFace tree viewer with trace elements from an ITraceEventProvider, taken either directly
 * from the input or by adapting an IAdaptable input. Flags choose the shape. With LEAF_NODES_ONLY,
 * the roots are every element that has no children, and nothing expands. Otherwise the roots are
 * the top-level elements, and each element supplies its own children; both levels are sorted with
 * BucketComparator. An optional ITraceFilter drops elements whose select returns false, and a null
 * filter keeps everything.
 */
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

public class ElementContentProvider implements ITreeContentProvider {
	/**
	 * This flag is used to compress(show as a single element)
	 * elements that have single children.
	 */
	public static final int COMPRESS_SINGLE_CHILDREN = 1;

	/**
	 * Flags are bit values combined with OR, so 3 sets both modes. In this mode, getChildren
	 * returns nothing and hasChildren returns false.
	 */
	public static final int LEAF_NODES_ONLY = 2;

	/**
	 * Set by inputChanged. getElements resolves the provider again from its own argument on each
	 * call instead of reading this field.
	 */
	ITraceEventProvider fEventProvider;
	/**
	 * setFlags takes effect on the next getElements, getChildren or hasChildren call; the viewer
	 * must refresh to see it.
	 */
	int fFlags = 0;

	ITraceFilter fTraceFilters;

	public ElementContentProvider(int flags) {
		fFlags = flags;
		fTraceFilters = null;
	}

	public void dispose() {

	}
	
	public int getFlags() {
		return fFlags;
	}
	
	public void setFlags(int newFlags) {
		fFlags = newFlags;
	}

	public void setFilters(ITraceFilter filters) {
		fTraceFilters = filters;
	}

	public ITraceFilter getFilters() {
		return fTraceFilters;
	}

	/**
	 * Sorts elements into buckets by runtime class, with TraceInterruptElement first and other
	 * classes in first-seen order. Within a bucket it sorts by name, ignoring case, or by ID when
	 * fSortByID is true. That field defaults to false.
	 */
	class BucketComparator implements Comparator {

		boolean fSortByID;

		ArrayList uniqueElements = new ArrayList();

		/**
		 * Records each distinct class once. For example, classes seen in the order A, interrupt, B
		 * give the bucket order [interrupt, A, B].
		 */
		public BucketComparator(ITraceElement[] elements) {

			for (int i = 0; i < elements.length; i++) {

				if (!uniqueElements.contains(elements[i].getClass())) {

					if (elements[i].getClass().equals(
							TraceInterruptElement.class)) // give interrupts
															// higher priority
						uniqueElements.add(0, elements[i].getClass());
					else
						uniqueElements.add(elements[i].getClass());
				}
			}

		}

		public int compare(Object o1, Object o2) {

			if (o1.getClass().equals(o2.getClass())) {
				ITraceElement e1, e2;
				try {
					e1 = (ITraceElement) o1;
					e2 = (ITraceElement) o2;
				} catch (Exception e) {
					return 0;
				}

				if (fSortByID) {
					// Sorts ascending by ID.
					return (e1.getID() - e2.getID());
				} else
					return e1.getName().compareToIgnoreCase(e2.getName());

			} else {
				// Objects of different classes sort by bucket position. With [interrupt, A, B], an
				// A against a B gives 1 - 2 = -1, so A comes first.
				int index1 = uniqueElements.indexOf(o1.getClass());
				int index2 = uniqueElements.indexOf(o2.getClass());
				return (index1 - index2);
			}

		}

		/**
		 * Reports no comparator as equal to this one, including itself.
		 */
		public boolean equals(Object o) {
			return false;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		fEventProvider = getEventProvider(newInput);
	}

	/**
	 * Shared by all instances. The class is looked up by name once and reused afterwards; a failed
	 * lookup becomes NoClassDefFoundError.
	 */
	static Class traceEventProviderClass;

	/**
	 * Returns the input itself if it is a provider. For an IAdaptable it returns whatever its
	 * adapter gives, which may be null. For any other input it returns null.
	 */
	protected ITraceEventProvider getEventProvider(Object input) {
		if (input instanceof ITraceEventProvider)
			return (ITraceEventProvider) input;

		if (input instanceof IAdaptable) {
			IAdaptable ad = ((IAdaptable) input);
			if (traceEventProviderClass == null) {
				try {
					traceEventProviderClass = Class
							.forName("com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			return (ITraceEventProvider) ad
					.getAdapter(traceEventProviderClass);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object input) {
		if ((fFlags & LEAF_NODES_ONLY) == LEAF_NODES_ONLY) // we're in "flat"
														// mode
			return getFlatElementList(getEventProvider(input));

		return getTreeRootElements(getEventProvider(input));
	}

	/**
	 * Walks every element the manager knows and keeps the leaves that pass the filter. This list
	 * is not sorted.
	 */
	private Object[] getFlatElementList(ITraceEventProvider input) {
		if (input == null)
			return new Object[0];

		ITraceElement[] allElements = input.getTraceElementManager()
				.getAllElements();

		ArrayList newElements = new ArrayList();

		for (int i = 0; i < allElements.length; i++)
			if (allElements[i].getChildren().length <= 0) { // leaf
				if (fTraceFilters == null || fTraceFilters.select(allElements[i])) 	// filter
					newElements.add(allElements[i]);
			}

		return newElements.toArray();

	}

	private Object[] getTreeRootElements(ITraceEventProvider input) {
		if (input == null)
			return new Object[0];
		ITraceElement[] allElements = input.getTraceElementManager()
				.getTopLevelElements();

		// Sorts the manager's array in place. When there is no filter, that same sorted array is
		// returned.
		Arrays.sort(allElements, new BucketComparator(allElements));

		if (fTraceFilters == null)
			return allElements;

		ArrayList newElements = new ArrayList();

		for (int i = 0; i < allElements.length; i++)
			if (fTraceFilters.select(allElements[i])) // filter
				newElements.add(allElements[i]);

		return newElements.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		// In flat mode no element is a tree node, so nothing has children.
		if (parent instanceof ITraceElement && (fFlags & LEAF_NODES_ONLY) != LEAF_NODES_ONLY) { // it's
																		// a
																		// node
																		// in
																		// tree
																		// view
			
			ITraceElement[] allChildren = ((ITraceElement) parent).getChildren();

			// Sorts the array returned by getChildren in place, in the same bucket order as the
			// roots.
			Arrays.sort(allChildren, new BucketComparator(allChildren));

			if (fTraceFilters == null)
				return allChildren;

			ArrayList newElements = new ArrayList();

			for (int i = 0; i < allChildren.length; i++)
				if (fTraceFilters.select(allChildren[i])) // filter
					newElements.add(allChildren[i]);

			// With a filter, only the children it selects are returned, typed as ITraceElement[].
			return newElements.toArray(new ITraceElement[0]);
		}
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Parent links come from the elements themselves, so both modes report the same parent.
		if (element instanceof ITraceElement)
			return ((ITraceElement) element).getParent();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof ITraceElement && (fFlags & LEAF_NODES_ONLY) != LEAF_NODES_ONLY) {

			int kidcount = ((ITraceElement) element).getChildren().length;

			if (kidcount == 0)
				return false;

			// Reporting a single-child node as a leaf hides its expand control. getChildren would
			// still return that one child if it were asked.
			if (kidcount == 1 && (fFlags & COMPRESS_SINGLE_CHILDREN) != 0) // compress single children - emulate leaf node
				return false;

			return true;
		}
		return false;
	}

}
