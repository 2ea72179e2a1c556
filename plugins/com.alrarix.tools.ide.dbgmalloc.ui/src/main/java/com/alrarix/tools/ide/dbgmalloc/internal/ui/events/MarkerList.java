package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.List;

/**
 * A list of trace markers (ConcreteMarker rows or IEventMarkers) with its allocation and free
 * counts, for the summaries of the trace view.
 */
public class MarkerList {

	private int fCount;
	private int fAllocs;
	private int fFrees;

	public MarkerList(List markers) {
		fCount = markers.size();
		for (int i = 0; i < markers.size(); i++) {
			Object o = markers.get(i);
			IEventMarker marker = o instanceof ConcreteMarker ? ((ConcreteMarker) o).getMarker() : (IEventMarker) o;
			// kind 1 is an allocation, kind 2 a free
			if (marker.getKind() == 1) {
				fAllocs++;
			} else if (marker.getKind() == 2) {
				fFrees++;
			}
		}
	}

	public int getItemCount() {
		return fCount;
	}

	public int getAllocs() {
		return fAllocs;
	}

	public int getFrees() {
		return fFrees;
	}
}
