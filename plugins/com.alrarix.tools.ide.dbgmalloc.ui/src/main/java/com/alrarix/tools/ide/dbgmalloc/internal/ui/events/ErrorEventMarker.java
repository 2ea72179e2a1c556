/*
 * Presents a memory error event as a problem marker: description and severity come from the event,
 * and the allocation size comes from the event's activity.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;

//marker created from a memory error event
public class ErrorEventMarker extends EventMarker implements IEventMarker {

	public ErrorEventMarker(IMemoryErrorEvent event) {
		super(event);
	}

	public String getType() {
		return ANALYSIS_PROBLEM_MARKER;
	}

	public String getDescription() {
		// The cast holds because the constructor accepts only IMemoryErrorEvent.
		return ((IMemoryErrorEvent) fEvent).getMessage();
	}

	public int getSeverity() {
		return ((IMemoryErrorEvent) fEvent).getSeverity();
	}

	public long getAllocationSize() {
		return fEvent.getActivity().getSize();
	}
}
