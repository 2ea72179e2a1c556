package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Represents a change in the event set.
 */
public interface IMemoryEventDelta {
	/**
	 * Returns the kind of this delta (add, remove, update).
	 * @return kind
	 */
	public int getKind();
	/**
	 * Returns the event associated with this delta.
	 * @return event that has been changed
	 */
	public IMemoryEvent getEvent();
	/**
	 * Returns the session that has changed.
	 * @return updated session
	 */
	public IAnalysisSession getSession();
}
