package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * An analysis element delta describes a change to the analysis model.
 * The resource delta is specified using the following change kind constants:
 * <ul><li>ADDED - the analysis element has been added</li>
 * <li>REMOVED - the analysis element has been removed</li>
 * <li>CHANGED - the analysis element has been changed</li></ul>
 */
public interface IAnalysisElementDelta {
	/** Change kind constants */
	int
		ADDED = 1,
		REMOVED = 2,
		CHANGED = 4;
	/** Delta flags constants */
	int
		F_CONTENT = 0x1,
		F_MODIFIERS  = 0x2,
		F_CHILDREN = 0x4,
		F_OPENED = 0x8,
		F_CLOSED = 0x10,
		F_EVENTS = 0x800,
		F_STATE = 0x1000,
		F_SOURCEATTACHED = 0x100000,
		F_SOURCEDETACHED = 0x200000,
		F_FINE_GRAINED = 0x400000;

	/**
	 * Returns deltas for all added children.
	 * @return added deltas
	 */
	public IAnalysisElementDelta[] getAddedChildren();
	/**
	 * Returns deltas for all affected children.
	 * @return affected deltas
	 */
	public IAnalysisElementDelta[] getAffectedChildren();
	/**
	 * Returns deltas for all changed children.
	 * @return changed deltas
	 */
	public IAnalysisElementDelta[] getChangedChildren();
	/**
	 * Returns the element that changed.
	 * @return changed element
	 */
	public IAnalysisElement getElement();
	/**
	 * Returns a bit-mask describing the flags for this delta.
	 * Flags are specific to {@link #CHANGED} deltas.
	 * @return flags
	 */
	public int getFlags();
	/**
	 * Returns the kind of this delta.
	 * @return kind
	 */
	public int getKind();
	/**
	 * Return the memory events that were affected in this change.
	 * In the case of a specific batch change this returns a messaging event delta.
	 * @return changed messaging events
	 */
	public IMemoryEventDelta[] getEventDeltas();
	/**
	 * Returns deltas for all removed children.
	 * @return removed deltas
	 */
	public IAnalysisElementDelta[] getRemovedChildren();
	/**
	 * Accepts the given visitor, and calls its visit method.
	 * @param visitor
	 * @throws CoreException
	 */
	public void accept(IAnalysisElementDeltaVisitor visitor) throws CoreException;
}
