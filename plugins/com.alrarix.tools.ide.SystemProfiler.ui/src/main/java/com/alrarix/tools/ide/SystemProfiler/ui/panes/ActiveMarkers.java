/*
 * Holds the latest search markers and rebuilds a map on each refresh. The map links the trace
 * element that owns each marker's event to the list of those markers, counting only events inside
 * the pane's current index window. updateNewMarkers stores new markers and refreshes at once. When
 * the pane's window moves, refreshActiveMarkers must be called again, because the map is not
 * updated otherwise.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITraceMarker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;

/**
 * ActiveMarkers
 * 
 * This class keeps track of the search markers and groups those whose
 * events lie in the current index range by the ITraceElement that owns
 * the corresponding event.
 * 
 */
final class ActiveMarkers {
	
	/**
	 * A shared empty array returned instead of null.
	 */
	final static IMarker[] NO_MARKER = new IMarker[0];
	IMarker[] searchMarkers = NO_MARKER;
	/**
	 * Keys are compared by element string ID through ElementComparator, so element objects with
	 * equal IDs share one entry; each value is an ArrayList of IMarker.
	 */
	TreeMap ownerToMarkerArrayMap = new TreeMap(new ElementComparator());
	
	public void updateNewMarkers(PaneInfo pane, IMarker[] newMarkers) {
		searchMarkers = newMarkers;
		refreshActiveMarkers(pane);		
	}
	
	/**
	 * The map is cleared first, so a null marker array leaves it empty.
	 */
	public void refreshActiveMarkers(PaneInfo paneInfo) {
		ownerToMarkerArrayMap.clear();
		if (searchMarkers == null) {
			return;
		}
		ITraceEventProvider eventProvider = paneInfo.getEventProvider();
		long changeStart = paneInfo.getEventAccessor().getStartIndex();
		long changeEnd =paneInfo.getEventAccessor().getEndIndex();
		
		for (int loop = 0; loop < searchMarkers.length; loop++) {
			try {
				// For example, "1f" parses to 31. A missing attribute, a non-String value or a bad
				// digit throws, and the catch below skips that marker.
				long eventIndex = Long.parseLong((String)searchMarkers[loop].getAttribute(ITraceMarker.ATTR_EVENT_INDEX),16);
				
				//only compare events that are in the current index range
				if (eventIndex < changeStart || eventIndex > changeEnd) {
					continue;
				}
				TraceEvent result = eventProvider.getEventByIndex(eventIndex);
				// Events with no owner, or indexes the provider has no event for, are left out of
				// every group.
				ITraceElement owner = (result == null) ? null: result.getOwner();
				if (owner == null) {
					continue;
				}

				//group the matching markers by the element owning their event
				ArrayList matches = (ArrayList)ownerToMarkerArrayMap.get(owner);
				if (matches == null) {
					matches = new ArrayList(1);
					ownerToMarkerArrayMap.put(owner,matches);
				}
				matches.add(searchMarkers[loop]);

			} catch (Exception e) {
				// A failure drops only this marker, not the rest of the refresh.
				continue;
			}
		}		
	}

	public IMarker[] getAllSearchMarkers() {
		return (searchMarkers == null) ? NO_MARKER : searchMarkers;
	}
	
	/**
	 * Returns a new array built from the element's group, or NO_MARKER when the element has no
	 * markers in the current window.
	 */
	public IMarker[] getActiveMarkersForElement(ITraceElement element) {
		ArrayList elementMarkersArray = (ArrayList)ownerToMarkerArrayMap.get(element);
		if (elementMarkersArray == null || elementMarkersArray.isEmpty()) {
			return NO_MARKER;
		}
		return (IMarker[])elementMarkersArray.toArray(new IMarker[elementMarkersArray.size()]);
	}
	
	/**
	 * Orders elements by string ID, so a lookup finds an entry by an equal ID rather than by the
	 * same object.
	 */
	static final class ElementComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			try {
				ITraceElement e1 = (ITraceElement)o1;
				ITraceElement e2 = (ITraceElement)o2;
				return e1.getStringID().compareTo(e2.getStringID());
			} catch (Exception e) {
				return -1;
			}
		}		
	}
}
