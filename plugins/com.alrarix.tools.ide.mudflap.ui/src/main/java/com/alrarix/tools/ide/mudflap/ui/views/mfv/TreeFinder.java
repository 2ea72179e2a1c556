/*
 * Finds the next or previous tree element whose first-column label matches the search text, then
 * expands the tree to it and selects it. search builds a regex from the context options and swaps
 * in an identity comparer. It then walks the content provider depth first, in sorted and filtered
 * order, resuming from the path in context.last. On a hit, status becomes true and last holds the
 * new path. With wrap-around, a failed search restarts once from the top.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;
import com.alrarix.tools.utils.ui.controls.SearchControl;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;

public class TreeFinder {
	private static IElementComparer comparer = new IElementComparer() {
		public boolean equals(Object a, Object b) {
			if (a == b) {
				return true;
			}
			return false;
		}

		public int hashCode(Object element) {
			return System.identityHashCode(element);
		}};


	public static void search(TreeViewer treeViewer, SearchControl.SearchContext context) {
		Object input = treeViewer.getInput();
		// Pattern.quote makes the text match literally. The surrounding .* lets matches() find it
		// anywhere in the label.
		String pattern = ".*" + Pattern.quote(context.text) + ".*";
		// For "buf" with whole word on, "buf[16] (heap)" matches but "mybuf" does not.
		if (context.wholeWord) {
			pattern = ".*\\b" + Pattern.quote(context.text) + "\\b.*";
		}
		int flags = Pattern.CASE_INSENSITIVE;
		if (context.matchCase) {
			flags = 0;
		}
		Pattern pat = Pattern.compile(pattern, flags);
	
		// compare tree elements by identity while searching
		IElementComparer saveComparer = treeViewer.getComparer();
		treeViewer.setComparer(comparer);
		context.status = false;
		Object[] children = ((ITreeContentProvider) treeViewer.getContentProvider()).getChildren(input);
		searchChildren(children, treeViewer, context, pat, new TreePath(new Object[] { }), 0);
	
		// The second pass runs only if there was a previous match. Clearing last makes it start
		// from the first element, and didWrap records that the search wrapped.
		if (context.wrapAround && !context.status && context.last != null) {
			context.last = null;
			context.didWrap = true;
			searchChildren(children, treeViewer, context, pat, new TreePath(new Object[] { }), 0);
		}
		treeViewer.setComparer(saveComparer);
	}

	private static void searchChildren(Object[] children, TreeViewer treeViewer, SearchControl.SearchContext context, Pattern pat, TreePath treePath, int level) {
		/**
		 * Don't go in an infinite recursion.
		 */
		if (isInRec(treePath)) {
			return;
		}
		ITreeContentProvider treeContentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
		// The children are sorted with the viewer's sorter and filtered with its first filter, so
		// the visiting order follows the displayed order.
		if (treeViewer.getSorter() != null) {
			treeViewer.getSorter().sort(null, children);
		}
		
		if (treeViewer.getFilters().length > 0) {
			children = treeViewer.getFilters()[0].filter(treeViewer, (treePath.getSegmentCount() == 0 ? treeViewer.getInput() : treePath.getLastSegment()), children);
		}

		// The segment of the previous match at this level is located among the children. Children
		// before it (forward) or after it (backward) are skipped. lastLevel marks that this
		// segment is the match itself rather than one of its ancestors.
		Object last = null;
		TreePath lpath = (TreePath) context.last;
		boolean lastLevel = false;
		int lastIndex = -1;
		if (lpath != null && lpath.getSegmentCount() > level) {
			last = lpath.getSegment(level);
			lastLevel = (level == lpath.getSegmentCount() - 1);
			lastIndex = findIndex(children, last);
		}
		AbstractColumnDescriptior labelProvider = (AbstractColumnDescriptior) treeViewer.getLabelProvider(0);
		boolean forward = context.forward;
		TreePath path;

		if (forward) {
			for (int i = 0; i < children.length; i++) {
				Object object = children[i];
				if (lastIndex != -1 && (i - lastIndex) < 0) { 
					continue;
				}
				// Forward order is preorder, so an element is tested before its children. The
				// previous match and its ancestors are not tested again, but their subtrees are
				// still searched so the search continues below them.
				boolean self = (object == last);
				if (!self) {
					String columnText = labelProvider.getText(object);
					if (pat.matcher(columnText).matches()) {
						path = treePath.createChildPath(object);
						treeViewer.expandToLevel(path, 0);
						treeViewer.setSelection(new StructuredSelection(path), true);
						context.status = true;
						context.last = path;
						return;
						
					}
				}

				Object[] subchildren = treeContentProvider.getChildren(object);
				searchChildren(subchildren, treeViewer, context, pat, treePath.createChildPath(object), level + 1);
				if (context.status) {
					return;
				}
			}
		}
		else {
			for (int i = children.length - 1; i >= 0; i--) {
				Object object = children[i];
				if (lastIndex != -1 && (i - lastIndex) > 0) { 
					continue;
				}
				boolean self = (object == last);
				// Backward order is reversed preorder, so children are searched last to first
				// before the element itself. The previous match is skipped entirely because its
				// subtree lies after it, while its ancestors are still searched and tested.
				if (!(lastLevel && self)) {
					Object[] subchildren = treeContentProvider.getChildren(object);
					searchChildren(subchildren, treeViewer, context, pat, treePath.createChildPath(object), level + 1);
					if (context.status) {
						return;
					}

					String columnText = labelProvider.getText(object);
					if (pat.matcher(columnText).matches()) {
						path = treePath.createChildPath(object);
						treeViewer.expandToLevel(path, 0);
						treeViewer.setSelection(new StructuredSelection(path), true);
						context.status = true;
						context.last = path;
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns true when the last element already appears earlier in the path, for example [A, B,
	 * A]. Paths with fewer than two segments return false.
	 */
	private static boolean isInRec(TreePath treePath) {
		Object lastSegment = treePath.getLastSegment();
		int segmentCount = treePath.getSegmentCount();
		// -1 to skip the last segment itself
		for (int i = 0; i < segmentCount-1; i++) {
			Object segment = treePath.getSegment(i);
			if (segment == lastSegment) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the position of last in children by identity, or -1 when last is null or absent; with
	 * -1 the caller searches the whole level.
	 */
	private static int findIndex(Object[] children, Object last) {
		int lastIndex = -1;
		if (last != null) {
			for (int i = 0; i < children.length; i++) {
				Object object = children[i];
				if (object == last) {
					lastIndex = i;
					break;
				}
			}
		}
		return lastIndex;
	}

}
