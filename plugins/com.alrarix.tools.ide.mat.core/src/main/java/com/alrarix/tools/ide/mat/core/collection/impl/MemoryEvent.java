package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

/**
 * Base event with an id, pid and timestamp. An id of 0 gives identity-based equality and hashing.
 */
public class MemoryEvent implements IMemoryEvent {
	static final String EMPTY_STRING = ""; //$NON-NLS-1$

	long fEventID, fPID, fTimeStamp;

	public MemoryEvent(long eventID, long timeStamp, long pid) {
		fEventID = eventID;
		fPID = pid;
		fTimeStamp = timeStamp;
	}

	/**
	 * Returns the event id associated with this event.
	 * 
	 * @return event id
	 */
	public long getEventID() {
		return fEventID;
	}

	/**
	 * Returns the pid associated with this event.
	 * 
	 * @return pid
	 */
	public long getPID() {
		return fPID;
	}

	/**
	 * Returns the timer ticks at the time this event was collected.
	 * 
	 * @return timestamp
	 */
	public long getTimeStamp() {
		return fTimeStamp;
	}

	/**
	 * Assigns the event id.
	 */
	public void setEventID(long id) {
		fEventID = id;
	}

	@Override
	public int hashCode() {
		// An id of 0 means no id, so fall back to identity.
		if (fEventID == 0L) {
			return super.hashCode();
		}
		// Bits 16 to 31 of the id are ignored. For example, 0x0000000200000003 hashes to 3 + 2 =
		// 5.
		return (int) ((fEventID & 0xffffL) + (fEventID >> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MemoryEvent)) {
			return false;
		}
		MemoryEvent ev = (MemoryEvent) obj;
		// Id-less events are equal only to themselves.
		if (fEventID == 0L) {
			return super.equals(obj);
		}
		if (fEventID == ev.fEventID) {
			return true;
		}
		return false;
	}
}
