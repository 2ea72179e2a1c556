package com.alrarix.tools.ide.SystemProfiler.ui.search;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the findings of a TraceEventSearchResult; a finding of several events has them as its
 * children. The viewer is refreshed as findings come and go.
 */
public class TraceEventSearchFindingContentProvider implements ITreeContentProvider, ISearchResultListener {

	StructuredViewer fViewer;
	TraceEventSearchResult fResult;
	boolean fRefreshPending;

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof TraceEventSearchResult) {
			return ((TraceEventSearchResult) inputElement).getSearchFindingList().toArray();
		}
		return new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		if (hasChildren(parentElement)) {
			return ((TraceEventSearchFinding) parentElement).getTraceEvents();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof TraceEventSearchFinding && ((TraceEventSearchFinding) element).getTraceEvents().length > 1;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fViewer = (StructuredViewer) viewer;
		if (fResult != null) {
			fResult.removeListener(this);
		}
		fResult = (newInput instanceof TraceEventSearchResult) ? (TraceEventSearchResult) newInput : null;
		if (fResult != null) {
			fResult.addListener(this);
		}
	}

	/**
	 * Changes come from the search job; the refresh is posted to the display thread, at most one
	 * at a time.
	 */
	public void searchResultChanged(SearchResultEvent e) {
		final StructuredViewer viewer = fViewer;
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		synchronized (this) {
			if (fRefreshPending) {
				return;
			}
			fRefreshPending = true;
		}
		final Control control = viewer.getControl();
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				synchronized (TraceEventSearchFindingContentProvider.this) {
					fRefreshPending = false;
				}
				if (!control.isDisposed()) {
					viewer.refresh();
				}
			}
		});
	}

	public void dispose() {
		if (fResult != null) {
			fResult.removeListener(this);
		}
	}
}
