/*
 * Presents a group of trace events as a single trace event. The identity, size, kind and matching
 * getters forward to the event passed to setTraceEvent, and that call must come before any of
 * them, since first starts out null. The average and maximum requested sizes are stored on the
 * group and set from outside. The sum is derived from the average and size() in MemoryGroupEvent,
 * which counts the children array if one is set and otherwise uses the value given to setSize.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceGroupEvent;

public class MemoryTraceGroupEvent extends MemoryGroupEvent implements IMemoryTraceGroupEvent {
	protected IMemoryTraceEvent first;
	/**
	 * Both sizes stay 0 until their setters are called. getAverageRequestSize and
	 * getMaxRequestSize return the same fields as getAveReqSize and getMaxReqSize.
	 */
	private long aveReqSize;
	private long maxReqSize;

	/**
	 * @return the averageReqSize
	 */
	public long getAveReqSize() {
		return aveReqSize;
	}

	/**
	 * @param averageReqSize the averageReqSize to set
	 */
	public void setAveReqSize(long averageReqSize) {
		this.aveReqSize = averageReqSize;
	}

	/**
	 * @return the maxReqSize
	 */
	public long getMaxReqSize() {
		return maxReqSize;
	}

	/**
	 * @param maxReqSize the maxReqSize to set
	 */
	public void setMaxReqSize(long maxReqSize) {
		this.maxReqSize = maxReqSize;
	}

	public void setTraceEvent(IMemoryTraceEvent e) {
		first = e;
	}

	@Override
	public long getAllocatedSize() {
		return first.getAllocatedSize();
	}

	@Override
	public int getCPU() {
		return first.getCPU();
	}

	@Override
	public long getEventID() {
		return first.getEventID();
	}

	@Override
	public IBacktraceLocator getEventLocator() {
		return first.getEventLocator();
	}

	@Override
	public long getMatchingEventID() {
		return first.getMatchingEventID();
	}

	@Override
	public long getPID() {
		return first.getPID();
	}

	@Override
	public long getRequestedSize() {
		return first.getRequestedSize();
	}

	@Override
	public int getTID() {
		return first.getTID();
	}

	@Override
	public long getTimeStamp() {
		return first.getTimeStamp();
	}

	@Override
	public int getTraceKind() {
		return first.getTraceKind();
	}

	@Override
	public boolean isAllocation() {
		return first.isAllocation();
	}

	@Override
	public boolean isMatched() {
		return first.isMatched();
	}

	@Override
	public long getAverageRequestSize() {
		return aveReqSize;
	}

	@Override
	public long getMaxRequestSize() {
		return maxReqSize;
	}

	/**
	 * The query gives no sum, so it is the stored average times the group's size.
	 */
	public long getSumRequestSize() {
		// For example, an average of 48 and a size of 10 give 480. Any truncation already in the
		// long average is multiplied along with it.
		return aveReqSize * size();
	}
}
