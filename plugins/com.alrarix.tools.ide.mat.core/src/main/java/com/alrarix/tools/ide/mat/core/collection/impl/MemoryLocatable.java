/*
 * Adds a thread id, a CPU and a backtrace locator for where the event happened to the basic event.
 * It also maps numeric allocator operation codes to display names. The constructor goes through
 * the setters, so the default for a null locator applies both at construction and on later
 * updates.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;

public class MemoryLocatable extends MemoryEvent implements IMemoryLocatable {
	private int fTID, fCPU;

	private IBacktraceLocator fEventLocator;

	public MemoryLocatable(long eventID, long timeStamp, long pid, int tid, int cpu, IBacktraceLocator eventLocator) {
		super(eventID, timeStamp, pid);
		setTID(tid);
		setCPU(cpu);
		setEventLocator(eventLocator);
	}

	public int getTID() {
		return fTID;
	}

	public void setTID(int tid) {
		fTID = tid;
	}

	/**
	 * Returns the cpu on which this event was collected.
	 * 
	 * @return CPU
	 */
	public int getCPU() {
		return fCPU;
	}

	public void setCPU(int cpu) {
		fCPU = cpu;
	}

	/**
	 * Returns the backtrace for this event.
	 * 
	 * @return event backtrace
	 */
	public IBacktraceLocator getEventLocator() {
		return fEventLocator;
	}

	public void setEventLocator(IBacktraceLocator eventLocator) {
		// A null locator is replaced with a new BacktraceLocator, so getEventLocator does not
		// return null.
		fEventLocator = (eventLocator == null ? new BacktraceLocator() : eventLocator);
	}

	/**
	 * Code 0 gives the empty string rather than "?", so it shows as blank. For example, 2 gives
	 * "calloc", while 9 or -1 gives "?".
	 */
	public static String operationTypeToString(int operation) {
		// Unknown operation codes map to "?"
		String mesg = "?";
		switch (operation) {
		case 0:
			mesg = EMPTY_STRING;
			break;

		case 1:
			mesg = "malloc";
			break;

		case 2:
			mesg = "calloc";
			break;

		case 3:
			mesg = "free";
			break;

		case 4:
			mesg = "realloc-alloc";
			break;

		case 5:
			mesg = "realloc-free";
			break;

		case 6:
			mesg = "split";
			break;

		case 7:
			mesg = "new";
			break;

		case 8:
			mesg = "delete";
			break;
		}
		return mesg;
	}
}
