/*
 * Connects a search control to the tree by passing each search request, together with the viewer
 * given at construction, to TreeFinder.search.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.utils.ui.controls.SearchControl;

import org.eclipse.jface.viewers.TreeViewer;

public class SearchRunnable implements SearchControl.ISearchRunnable {
	private TreeViewer treeViewer;

	public SearchRunnable(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}


	public void runSearch(SearchControl.SearchContext context) {
		TreeFinder.search(treeViewer, context);
	}

}
