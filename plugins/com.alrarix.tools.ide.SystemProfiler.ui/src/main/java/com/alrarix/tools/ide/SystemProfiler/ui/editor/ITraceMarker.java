/*
 * Holds the string identifiers for the trace marker types and for the marker attributes that store
 * an event's index and cycle values. Code that creates markers sets these attributes, and code
 * that reads markers, such as ActiveMarkers, reads them back by the same keys.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.core.resources.IMarker;

/**
 * ITraceMarker
 * 
 * This interface describes the marker types and attributes used for
 * trace markers.
 * 
 */
public interface ITraceMarker extends IMarker {
	public final static String TRACE_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracemarker"; //$NON-NLS-1$
	public final static String TRACE_SEARCH_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracesearch"; //$NON-NLS-1$
	public final static String TRACE_BOOKMARK_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracebookmark"; //$NON-NLS-1$
	public final static String TRACE_TASK_MARKER = "com.alrarix.tools.ide.SystemProfiler.ui.tracetask"; //$NON-NLS-1$
	public final static String TRACE_RANGE_MARKER= "com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers"; //$NON-NLS-1$
	/**
	 * ActiveMarkers reads this attribute as a String holding a base-16 number, so a marker whose
	 * value has any other form is skipped there.
	 */
	public final static String ATTR_EVENT_INDEX = "com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex"; //$NON-NLS-1$
	public final static String ATTR_EVENT_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle"; //$NON-NLS-1$
	public final static String ATTR_START_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"; //$NON-NLS-1$
	public final static String ATTR_END_CYCLE = "com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"; //$NON-NLS-1$
}
