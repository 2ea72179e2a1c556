/*
 * A snapshot of one process's memory at a timestamp, split into overhead, in-use and free amounts.
 * The fields are set once in the constructor and only read afterwards.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;

public class MemoryUsageEvent extends MemoryEvent implements IMemoryUsageEvent {
	long fOverheadMemory, fMemoryInUse, fFreeMemory;

	public MemoryUsageEvent(long eventID, long timeStamp, long pid, long overheadMemory, long memoryInUse,
			long freeMemory) {
		super(eventID, timeStamp, pid);
		fOverheadMemory = overheadMemory;
		fMemoryInUse = memoryInUse;
		fFreeMemory = freeMemory;
	}

	public long getOverheadMemory() {
		return fOverheadMemory;
	}

	public long getUseMemory() {
		return fMemoryInUse;
	}

	public long getFreeMemory() {
		return fFreeMemory;
	}

	@Override
	public String toString() {
		// Prints the in-use amount first, then free, then overhead, which differs from the
		// constructor's parameter order.
		return new StringBuilder("USAGE={use=").append(fMemoryInUse)
				.append(", free=").append(fFreeMemory).append(", over=")
				.append(fOverheadMemory).append("}").toString();
	}
}
