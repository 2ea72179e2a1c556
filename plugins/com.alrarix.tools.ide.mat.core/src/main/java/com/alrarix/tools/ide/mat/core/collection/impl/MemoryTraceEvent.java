package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;

/**
 * Trace event with its kind, requested and allocated sizes, and the id of its matching event.
 */
public class MemoryTraceEvent extends MemoryLocatable implements IMemoryTraceEvent, IMemoryLocatable {
	int fKind;

	long fRequestedSize, fAllocatedSize, fFreeEventId;

	public MemoryTraceEvent(long eventId, long timeStamp, long pid, int tid, int cpu, int kind, long requestedSize,
			long allocatedSize, long freeEventId, IBacktraceLocator mLocator) {
		super(eventId, timeStamp, pid, tid, cpu, mLocator);
		fKind = kind;
		fRequestedSize = requestedSize;
		fAllocatedSize = allocatedSize;
		fFreeEventId = freeEventId;
	}

	/**
	 * Returns 0 when no matching event has been recorded.
	 */
	public long getMatchingEventID() {
		return fFreeEventId;
	}

	/**
	 * Returns the kind of trace event, eg. allocation.
	 * 
	 * @return trace kind
	 */
	public int getTraceKind() {
		return fKind;
	}

	/**
	 * Returns the requested size for an allocation otherwise 0 - not applicable.
	 * 
	 * @return requested allocation size
	 */
	public long getRequestedSize() {
		return fRequestedSize;
	}

	/**
	 * Returns the actual allocated size or freed size.
	 * 
	 * @return actual allocated or freed size
	 */
	public long getAllocatedSize() {
		return fAllocatedSize;
	}

	/**
	 * A matching id of 0 counts as unmatched. Any other value, including negative ids, counts as
	 * matched.
	 */
	public boolean isMatched() {
		if (fFreeEventId != 0L) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// usz is the requested size, not the allocated size.
		return new StringBuilder("MemoryTrace(usz=").append(fRequestedSize).append(",kind=").append(fKind).append(")")
				.toString();
	}

	/**
	 * Kind 0 and any kind not listed below also count as allocations.
	 */
	public boolean isAllocation() {
		int kind = getTraceKind();
		// Kinds 3, 5 and 8 release memory; every other kind counts as an allocation
		if ((kind != 3) && (kind != 5) && (kind != 8)) {
			return true;
		}
		return false;
	}
}
