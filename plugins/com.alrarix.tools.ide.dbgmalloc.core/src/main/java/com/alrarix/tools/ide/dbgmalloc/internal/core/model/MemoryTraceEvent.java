/*
 * Holds a heap trace event's allocation backtrace and an optional explicit allocation location, on
 * top of the shared event data kept by the superclass. The event's own location and backtrace are
 * these allocation ones. So the setters here also decide what EventWriter compares when it chooses
 * whether to start a new trace line. Whether the event is matched or leaked is never stored; each
 * query asks the default ModelManager.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ITimeStamp;

/**
 * An object describing a memory-management event.
 */
public class MemoryTraceEvent extends AbstractMemoryEvent implements IMemoryTraceEvent {
	private IBacktraceElement[] fAllocationBacktrace = NO_BACKTRACE;
	private IBacktraceElement fAllocationLocation;

	public MemoryTraceEvent(IAnalysisSession session, 
							IMemoryActivity activity, 
							long eventID, 
							int pid, 
							int tid, 
							int cpu, 
							ITimeStamp timeStamp) {
		super(session, activity, eventID, pid, tid, cpu, timeStamp);
	}

	public IBacktraceElement[] getAllocationBacktrace() {
		return fAllocationBacktrace;
	}

	/**
	 * Copies a non-empty array so later changes to the caller's array don't alter this event. An
	 * empty array falls back to the shared NO_BACKTRACE, and a null one throws.
	 */
	public void setAllocationBacktrace(IBacktraceElement[] bt) {
		if (bt.length > 0) {
			fAllocationBacktrace = new IBacktraceElement[bt.length];
			System.arraycopy(bt, 0, fAllocationBacktrace, 0, bt.length);
		} else
			fAllocationBacktrace = NO_BACKTRACE;
	}

	public IBacktraceElement getAllocationLocation() {
		// An explicitly set location wins; otherwise the first backtrace element is used, and null
		// is returned when both are absent.
		if (fAllocationLocation != null)
			return fAllocationLocation;
		if (fAllocationBacktrace.length > 0)
			return fAllocationBacktrace[0];
		return null;
	}

	public void setAllocationLocation(IBacktraceElement loc) {
		fAllocationLocation = loc;
	}

	/**
	 * @see IMemoryTraceEvent#isMatched()
	 */
	public boolean isMatched() {
		return getAllocationMatch() != null;
	}

	/**
	 * @see IMemoryTraceEvent#isLeaked()
	 */
	public boolean isLeaked() {
		return ModelManager.getDefault().isLeaked(this);
	}

	/**
	 * @see IMemoryTraceEvent#getAllocationMatch()
	 */
	public IMemoryTraceEvent getAllocationMatch() {
		return ModelManager.getDefault().getAllocationMatch(this);
	}

	/**
	 * @see IMemoryEvent#getEventLocation()
	 */
	public IBacktraceElement getEventLocation() {
		return getAllocationLocation();
	}

	/**
	 * @see IMemoryEvent#getEventBacktrace()
	 */
	public IBacktraceElement[] getEventBacktrace() {
		return getAllocationBacktrace();
	}
}
