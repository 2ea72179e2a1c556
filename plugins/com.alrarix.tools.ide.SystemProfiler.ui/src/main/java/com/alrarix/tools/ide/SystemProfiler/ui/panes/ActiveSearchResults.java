/*
 * Collects the trace events from a search result that belong to the pane's own trace file, then
 * groups the ones inside the pane's current index window by their owning element.
 * updateSearchResults rebuilds the flat list and then calls refreshActiveResults.
 * refreshActiveResults can also be called on its own when the window moves, and it rebuilds only
 * the per-owner map. Lookups by owner read that map, whose keys are ordered by string ID.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchFinding;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

final class ActiveSearchResults {

	static final class ElementComparator implements Comparator <ITraceElement>{
		public int compare(ITraceElement e1, ITraceElement e2) {
			int result = -1;
			try{
				result = e1.getStringID().compareTo(e2.getStringID());
			}
			catch (Exception e) {
			}
			return result;
		}
	}
	
	static final IMarker[] NO_MARKER = new IMarker[0];
	List<TraceEvent> eventResults = new ArrayList<TraceEvent>();
	/**
	 * Keys are ordered and matched by getStringID, so two distinct element objects with equal
	 * string IDs share one event list.
	 */
	TreeMap<ITraceElement, List<TraceEvent> > ownerMap = new TreeMap<ITraceElement, List<TraceEvent> >(new ElementComparator());
	
	public void updateSearchResults(PaneInfo info, TraceEventSearchResult results) {
		eventResults.clear();
		IResource traceFile = info.getEventProvider().getTraceFile();
		if (results != null) {
			List<TraceEventSearchFinding> findings = results.getSearchFindingList();
			for (TraceEventSearchFinding finding : findings) {
				// Findings for any other resource are dropped, so only events of this pane's trace
				// file are kept.
				if (finding.getResource().equals(traceFile)) {
					for(TraceEvent event : finding.getTraceEvents()) {
						eventResults.add(event);
					}
				}
			}
		}
		refreshActiveResults(info);
	}
	
	public void refreshActiveResults(PaneInfo info) {
		ownerMap.clear();
		if (eventResults.isEmpty()) {
			return;
		}
		long startindex = info.getEventAccessor().getStartIndex();
		long endindex = info.getEventAccessor().getEndIndex();
		for (TraceEvent event : eventResults) {
			// Both bounds are inclusive: with start 100 and end 200, events at 100 and 200 are
			// kept and events at 99 and 201 are skipped.
			if (event.getIndex() < startindex || event.getIndex() > endindex) {
				continue;
			}
			ITraceElement owner = event.getOwner();
			// Events without an owner still appear in getAllSearchResults but can never be
			// returned by a per-owner lookup.
			if (owner != null) {
				List<TraceEvent> eventList = ownerMap.get(owner);
				if (eventList == null) {
					eventList = new ArrayList<TraceEvent>();
					ownerMap.put(owner, eventList);
				}			
				eventList.add(event);
			}
		}
	}

	public List<TraceEvent> getAllSearchResults() {
		return eventResults;
	}
	
	/**
	 * Returns null rather than an empty list for an owner with no events in the window, as of the
	 * last refreshActiveResults call.
	 */
	public List<TraceEvent> getActiveMarkersForElement(ITraceElement owner) {
		List<TraceEvent> eventList = ownerMap.get(owner);
		return (eventList == null ? null : eventList);
	}
}
