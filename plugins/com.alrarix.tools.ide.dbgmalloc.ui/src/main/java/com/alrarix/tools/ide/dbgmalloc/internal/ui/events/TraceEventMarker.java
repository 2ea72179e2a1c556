/*
 * Exposes a memory trace event as a trace-type event marker, reading its size and kind from the
 * event's activity and reusing the allocation type as its description.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;

//marker created from a memory trace event
public class TraceEventMarker extends EventMarker implements IEventMarker {

	public TraceEventMarker(IMemoryTraceEvent event) {
		super(event);
	}

	public String getType() {
		return ANALYSIS_TRACE_MARKER;
	}

	public long getAllocationSize() {
		return fEvent.getActivity().getSize();
	}

	public String getDescription() {
		return getAllocationType();
	}

	public int getKind() {
		return fEvent.getActivity().getKind();
	}
}
