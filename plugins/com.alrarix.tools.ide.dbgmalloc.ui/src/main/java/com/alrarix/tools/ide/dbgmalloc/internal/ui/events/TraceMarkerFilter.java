package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

/**
 * One allocation type (malloc, calloc, realloc-alloc, realloc-free, free) the trace filter can
 * select.
 */
public class TraceMarkerFilter {

	private String fId;
	private String fLabel;
	private String fDescription;

	public TraceMarkerFilter(String id, String label, String description) {
		fId = id;
		fLabel = label;
		fDescription = description;
	}

	public String getId() {
		return fId;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getDescription() {
		return fDescription;
	}

	public boolean selectMarker(TraceMarker marker) {
		return fId.equals(marker.getAllocationType());
	}
}
