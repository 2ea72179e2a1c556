package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.cdt.core.IAddress;

/**
 * Represents a memory management activity.
 */
public interface IMemoryActivity extends ISessionElement {
	/** Memory kind constants */
	public static final int
		MEMORY_OUT = 1,
		MEMORY_IN = 2,
		MEMORY_ACCESS = 0;
	/** Operation kind constants */
	public static final int
		OPERATION_MALLOC = 1,
		OPERATION_CALLOC = 2,
		OPERATION_REALLOC = 3,
		OPERATION_FREE = 4,
		OPERATION_SPLIT = 5,
		OPERATION_UNKNOWN = 0;
	/** Pointer state constants */
	public static final int
		STATE_IN_USE = 1,
		STATE_FREED = 2,
		STATE_UNKNOWN = 0;

	/**
	 * Returns the kind of memory related to this activity.
	 * Memory can be either in, out or unknown.
	 * @return memory bound (in, out or unknown)
	 */
	public int getKind();
	/**
	 * Returns the type of operation this activity represents.
	 * Operation is one of the following kinds malloc,alloc,free,split or unknown.
	 * @return operation (malloc,calloc,free,etc...)
	 */
	public int getOperation();
	/**
	 * Returns this activity's pointer state.
	 * The state can be in use, freed, or unknown.
	 * @return pointer state 
	 */
	public int getState();
	/**
	 * Returns the pointer associated with this activity.
	 * A creation event will have an allocated pointer, where
	 * as a free event will have a <code>null</code> pointer address.
	 * @return pointer associated with the event
	 */
	public IAddress getPointer();
	/**
	 * Returns the allocation size associated with this acitivity (in bytes).
	 * @return size of allocation
	 */
	public long getSize();
	/**
	 * Returns the activity number for this event.
	 * The activity number differs from the event ID such
	 * that it is a unique descriptor for this activity, where
	 * as the event ID simply orders events chronologically.
	 * @return activity number
	 */
	public long getNumber();
}
