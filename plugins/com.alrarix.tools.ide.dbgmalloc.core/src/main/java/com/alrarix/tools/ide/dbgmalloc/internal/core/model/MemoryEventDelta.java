/*
 * Records one change in a memory event's status as a delta kind plus the affected event. The
 * session is not stored; it is read from the event each time it is asked for.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;

/**
 * Class describing changes in the status of events.
 */
public class MemoryEventDelta implements IMemoryEventDelta {
	protected int fKind;
	protected IMemoryEvent fEvent;

	public MemoryEventDelta(int deltaKind, IMemoryEvent event) {
		super();
		fKind = deltaKind;
		fEvent = event;
	}

	/**
	 * @see IMemoryEventDelta#getKind()
	 */
	public int getKind() {
		return fKind;
	}
	
	/**
	 * @see IMemoryEventDelta#getEvent()
	 */
	public IMemoryEvent getEvent() {
		return fEvent;
	}

	/**
	 * @see IMemoryEventDelta#getSession()
	 */
	public IAnalysisSession getSession() {
		// Reads the session through the event, so a delta built with a null event throws here.
		return fEvent.getSession();
	}
	
}
