package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.cdt.core.IAddress;

/**
 * Represents a memory event.
 */
public interface IMemoryEvent extends ISessionElement {

	/** MemoryEvent kind constants */
	public static final String
		MALLOC = "malloc",
		CALLOC = "calloc",
		FREE = "free",
		REALLOC_ALLOC = "realloc-alloc",
		REALLOC_FREE = "realloc-free";

	/**
	 * Returns the event id for this event.
	 * The event ID differs from the MemoryActivity number
	 * in that it is specific to the event itself, and indicates
	 * a timeline order, where as the activity number is a unique
	 * descriptor for the activity associated with the event only.
	 * @return event ID
	 */
	public long getEventID();
	/**
	 * Returns the PID (process ID) associated with this event.
	 * @return process ID
	 */
	public int getPID();
	/**
	 * Returns the TID (thread ID) associated with this event.
	 * @return thread ID
	 */
	public int getTID();
	/**
	 * Returns the CPU associated with this event.
	 * @return CPU
	 */
	public int getCPU();
	/**
	 * Returns the time stamp associated with this event.
	 * @return timestamp associated
	 */
	public ITimeStamp getTimeStamp();
	/**
	 * Returns the pointer associated with this event.
	 * @return pointer that is associated with the event
	 */
	public IAddress getPointer();
	/*
	 * Returns the back trace associated with the body of this event.
	 * @return an array of backtrace elements associated with this event
	 */
	public IBacktraceElement[] getEventBacktrace();
	/**
	 * Returns the leaf_event location element associated with this event.
	 * This event is the last event before the trap function occurs.
	 * @return the last element in the backtrace (event leaf)
	 */
	public IBacktraceElement getEventLocation();
	/**
	 * Returns the back trace element associated with the location
	 * of the allocation that was made.
	 * @return the most recent element associated with the allocation
	 */
	public IBacktraceElement getAllocationLocation();
	/**
	 * Returns the back trace associated with the allocation event
	 * for this event.
	 * @return an array of backtrace elements associated with the 
	 * allocation event of this event
	 */
	public IBacktraceElement[] getAllocationBacktrace();
	/**
	 * Returns the time that the allocation event was made at.
	 * @return creation time
	 */
	public long getCreationTime();
	/**
	 * Returns the kind of event generated.
	 * @return a string representing the event
	 */
	public String getTrapFunction();
	/**
	 * Returns the allocation type associated with this allocation event.
	 * Types include malloc, realloc, calloc and free.
	 * @return allocation type
	 */
	public String getAllocationType();
	/**
	 * Returns the memory activity associated with this event, or <code>null</code>
	 * if none could be derived.
	 * @return memory activity associated with the event
	 */
	public IMemoryActivity getActivity();
}
