package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Represents a single entry in the trace (chronological).
 */
public interface IMemoryTraceEvent extends IMemoryEvent {
	/**
	 * Returns whether this is a matched event.
	 * A matched event is either an allocation that has
	 * an associated free, or a free that has an associated
	 * allocation.
	 * @return <code>true</code> if the event as been matched
	 */
	public boolean isMatched();
	/**
	 * Returns whether this allocation was leaked.
	 * A leaked allocation is one that does not have a matching free,
	 * thus creating a 'leak' from the pointer to the unallocated state.
	 * Always returns <code>false</code> if the underlying event is not
	 * an allocation event.
	 * @return <code>true</code> if the entry represents a leaked allocation
	 */
	public boolean isLeaked();
	/**
	 * Returns the allocation that was matched for this entry, or <code>null</code>
	 * if the event is not an allocation.
	 * @return matching allocation (if a free), or <code>null</code> if not an allocation.
	 */
	public IMemoryTraceEvent getAllocationMatch();
}
