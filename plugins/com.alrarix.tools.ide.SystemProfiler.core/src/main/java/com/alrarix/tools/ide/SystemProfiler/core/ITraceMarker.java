package com.alrarix.tools.ide.SystemProfiler.core;

import org.eclipse.core.resources.IMarker;

/**
 * Marker delimiters for tracelog files.
 * 
 */
public interface ITraceMarker extends IMarker {
	/**
	 * Regular traces.
	 */
	public static final String TRACE_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracemarker"; //$NON-NLS-1$

	/**
	 * Search Traces
	 */
	public static final String TRACE_SEARCH_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracesearch"; //$NON-NLS-1$

	/**
	 * Bookmark markers.
	 */
	public static final String TRACE_BOOKMARK_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracebookmark"; //$NON-NLS-1$

	/**
	 * Markers for traces achored to tasks
	 */
	public static final String TRACE_TASK_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracetask"; //$NON-NLS-1$

	/**
	 * Range (alarm) markers.
	 */
	public static final String TRACE_RANGE_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers"; //$NON-NLS-1$

	/**
	 * Marker attribute for data index
	 */
	public static final String ATTR_EVENT_INDEX = "com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex"; //$NON-NLS-1$

	/**
	 * Marker attribute for event cycle.
	 */
	public static final String ATTR_EVENT_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle"; //$NON-NLS-1$

	/**
	 * Marker attribute for start cycle.
	 */
	public static final String ATTR_START_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"; //$NON-NLS-1$

	/**
	 * Marker attribute for end cycle.
	 */
	public static final String ATTR_END_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"; //$NON-NLS-1$
}
