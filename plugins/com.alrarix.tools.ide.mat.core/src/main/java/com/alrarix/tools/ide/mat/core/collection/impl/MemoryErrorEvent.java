/*
 * An error report for a process, thread and CPU. It carries a severity, a state code, an operation
 * code and a message, plus two backtrace locators: one for where the event happened and one for
 * where the affected memory was allocated. The allocation locator can be replaced after
 * construction.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;

public class MemoryErrorEvent extends MemoryLocatable implements IMemoryErrorEvent {
	int fSeverity;

	int fState;

	int fOperation;

	String fMessage;

	IBacktraceLocator fAllocationLocator;

	public MemoryErrorEvent(long eventID, long timeStamp, long pid, int tid, int cpu, int severity, int state,
			int operation, String message, IBacktraceLocator eventLocator, IBacktraceLocator allocationLocator) {
		super(eventID, timeStamp, pid, tid, cpu, eventLocator);
		fSeverity = severity;
		fState = state;
		fOperation = operation;
		// A null message is stored as the empty string, so getMessage does not return null.
		fMessage = (message == null ? EMPTY_STRING : message);

		// The allocation locator is stored exactly as given, so it can be null. The event locator
		// is different: MemoryLocatable swaps a null one for a new BacktraceLocator.
		fAllocationLocator = allocationLocator;
	}

	public int getSeverity() {
		return fSeverity;
	}

	public String getMessage() {
		return fMessage;
	}

	public int getState() {
		return fState;
	}

	public String stateToString() {
		String mesg = EMPTY_STRING;
		// Unknown states map to an empty string
		switch (fState) {
		case 1:
			mesg = "in use";
			break;
		case 2:
			mesg = "freed";
			break;
		}
		return mesg;
	}

	public int getOperationType() {
		return fOperation;
	}

	public IBacktraceLocator getAllocationLocator() {
		return fAllocationLocator;
	}

	public void setAllocationLocatior(IBacktraceLocator loc) {
		fAllocationLocator = loc;
	}
}
