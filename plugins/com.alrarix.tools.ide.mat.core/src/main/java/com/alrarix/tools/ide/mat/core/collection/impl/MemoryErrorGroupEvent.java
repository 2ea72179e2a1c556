/*
 * Presents a group of error events as a single error event. Every error and location getter
 * forwards to the event passed to setErrorEvent, while the children and size come from
 * MemoryGroupEvent. setErrorEvent must be called before any of these getters, because first starts
 * out null and each forward would then throw a NullPointerException.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryGroupEvent;

public class MemoryErrorGroupEvent extends MemoryGroupEvent implements IMemoryErrorEvent, IMemoryGroupEvent {
	/**
	 * The representative event whose values the group reports. Setting it does not change the
	 * children array.
	 */
	protected IMemoryErrorEvent first;

	public void setErrorEvent(IMemoryErrorEvent e) {
		first = e;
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
	public long getPID() {
		return first.getPID();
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
	public IBacktraceLocator getAllocationLocator() {
		return first.getAllocationLocator();
	}

	@Override
	public String getMessage() {
		return first.getMessage();
	}

	@Override
	public int getOperationType() {
		return first.getOperationType();
	}

	@Override
	public int getSeverity() {
		return first.getSeverity();
	}

	@Override
	public int getState() {
		return first.getState();
	}

	@Override
	public String stateToString() {
		return first.stateToString();
	}
}
