package com.alrarix.tools.ide.SystemProfiler.ui.search;

import org.eclipse.search.ui.SearchResultEvent;

/**
 * A change of a TraceEventSearchResult: the finding added or removed, or null when the whole set
 * changed.
 */
public class TraceEventSearchResultEvent extends SearchResultEvent {

	private static final long serialVersionUID = 1L;

	TraceEventSearchFinding fSearchFinding;

	public TraceEventSearchResultEvent(TraceEventSearchResult result, TraceEventSearchFinding finding) {
		super(result);
		fSearchFinding = finding;
	}
}
