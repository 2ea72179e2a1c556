package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;

/**
 * The findings of a TraceEventSearchQuery. Listeners hear of each added or removed finding; an
 * event with no finding means the set changed as a whole (cleared, or the search finished).
 */
public class TraceEventSearchResult implements ISearchResult {

	TraceEventSearchQuery fQuery;
	List<TraceEventSearchFinding> fFindings = Collections.synchronizedList(new ArrayList<TraceEventSearchFinding>());
	ListenerList<ISearchResultListener> fListeners = new ListenerList<ISearchResultListener>();

	public TraceEventSearchResult(TraceEventSearchQuery query) {
		fQuery = query;
	}

	public void addListener(ISearchResultListener l) {
		fListeners.add(l);
	}

	public void removeListener(ISearchResultListener l) {
		fListeners.remove(l);
	}

	public String getLabel() {
		return fQuery.getLabel();
	}

	public String getTooltip() {
		return getLabel();
	}

	public ImageDescriptor getImageDescriptor() {
		return SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("SEARCH_IMAGE"); //$NON-NLS-1$
	}

	public ISearchQuery getQuery() {
		return fQuery;
	}

	/**
	 * A copy of the findings, safe to walk while the search goes on.
	 */
	public List<TraceEventSearchFinding> getSearchFindingList() {
		synchronized (fFindings) {
			return new ArrayList<TraceEventSearchFinding>(fFindings);
		}
	}

	public void addFinding(TraceEventSearchFinding finding) {
		fFindings.add(finding);
		fireChange(finding);
	}

	public void removeFinding(TraceEventSearchFinding finding) {
		if (fFindings.remove(finding)) {
			fireChange(finding);
		}
	}

	public void removeAllFindings() {
		fFindings.clear();
		fireChange(null);
	}

	void fireChange(TraceEventSearchFinding finding) {
		TraceEventSearchResultEvent event = new TraceEventSearchResultEvent(this, finding);
		for (ISearchResultListener l : fListeners) {
			l.searchResultChanged(event);
		}
	}
}
