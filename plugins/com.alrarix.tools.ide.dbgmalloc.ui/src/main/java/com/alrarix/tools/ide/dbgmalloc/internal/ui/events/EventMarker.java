/*
 * Adapts one memory event to the IEventMarker contract used by the event tables, with most getters
 * delegating to the wrapped event or its analysis session. Subclasses may refine the defaults:
 * size, operation and kind of 0, warning severity and a no-op delete. getDescription has no body
 * here, so each concrete subclass must supply it. A marker's identity rests entirely on its event,
 * so markers over equal events are equal.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IResource;

public abstract class EventMarker implements IEventMarker {

	/**
	 * Must be non-null: hashCode, equals and the delegating getters all dereference it.
	 */
	protected IMemoryEvent fEvent;

	public EventMarker(IMemoryEvent event) {
		fEvent = event;
	}

	public String getType() {
		return ANALYSIS_MARKER;
	}

	/**
	 * True only for an exact match with getType; no type hierarchy is consulted, so a subclass
	 * that overrides getType changes what matches.
	 */
	public boolean isSubtypeOf(String type) {
		return type.equals(getType());
	}
	
	public IMemoryEvent getEvent() {
		return fEvent;
	}

	public IAnalysisSession getSession() {
		return fEvent.getSession();
	}

	public IBacktraceElement getEventLocation() {
		return fEvent.getEventLocation();
	}
	
	public IBacktraceElement getAllocationLocation() {
		return fEvent.getAllocationLocation();
	}

	public String getAllocationType() {
		String type = fEvent.getAllocationType();
		if (type == null) return ""; //$NON-NLS-1$
		return type;
	}

	/**
	 * Falls back step by step: the event location, else the allocation location, goes through the
	 * session's source locator; if that yields no resource, the session project is used.
	 */
	public IResource getResource() {
		Object resource = null;
		IBacktraceElement location = fEvent.getEventLocation();
		if (location == null)
			location = fEvent.getAllocationLocation();
		if (location != null) {
			ISourceElement source = fEvent.getSession().getSourceLocator().getSourceElement(location, false);
			if (source != null)
				resource = source.getResource();
		}
		if (resource == null)
			resource = fEvent.getSession().getSessionProject();
		return (IResource) resource;
	}

	public long getCreationTime() {
		return fEvent.getCreationTime();
	}

	public long getEventID() {
		return fEvent.getEventID();
	}

	/**
	 * Unlike getResource, only the event location is consulted; -1 means no source line is
	 * available.
	 */
	public int getLine() {
		IBacktraceElement location = fEvent.getEventLocation();
		if (location != null) {
			ISourceElement source = fEvent.getSession().getSourceLocator().getSourceElement(location, false);
			if (source != null && source.isSourceAvailable()) {
				return source.getSourceLine();
			}
		}
		return -1;
	}

	public String getSessionName() {
		return fEvent.getSession().getName();
	}
	
	public String getSessionID() {
		return fEvent.getSession().getID();
	}

	public int getSeverity() {
		return SEVERITY_WARNING;
	}

	public IAddress getPointer() {
		return fEvent.getActivity().getPointer();
	}

	public boolean exists() {
		IResource res = getResource();
		if (res != null && res.exists())
			return true;
		return false;
	}

	public void delete() {
		// no-op by default
	}
	
	/**
	 * Built from the event's hash so that it agrees with equals, which compares only events.
	 */
	public int hashCode() {
		return 17 + fEvent.hashCode();
	}
	
	/**
	 * Any IEventMarker over an equal event counts as equal, whatever its class.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof IEventMarker))
			return false;
		IEventMarker other = (IEventMarker) obj;
		return fEvent.equals(other.getEvent());
	}
	
	public long getAllocationSize() {
		return 0L;
	}
	
	public int getOperation() {
		return 0;
	}

	public int getKind() {
		return 0;
	}

	/**
	 * Only trace events carry matched or leaked state; other events report false.
	 */
	public boolean isMatched() {
		if (fEvent instanceof IMemoryTraceEvent)
			return ((IMemoryTraceEvent) fEvent).isMatched();
		return false;
	}

	public boolean isLeaked() {
		if (fEvent instanceof IMemoryTraceEvent)
			return ((IMemoryTraceEvent) fEvent).isLeaked();
		return false;
	}
}
