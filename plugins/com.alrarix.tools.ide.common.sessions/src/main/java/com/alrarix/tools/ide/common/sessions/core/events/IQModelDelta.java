package com.alrarix.tools.ide.common.sessions.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;

import org.eclipse.core.runtime.CoreException;

/**
 *
 * An IQModelDelta is a plain description of how a node has changed between two
 * discrete points in time.  Associated with each delta is a tree of affected nodes
 * which leads to the point in the tree where the node was added, removed or changed.
 *
 */
public interface IQModelDelta {

	/**
	 * The kinds are single bits. NO_CHANGE marks parent deltas that only lead down to an affected
	 * child.
	 */
	int NO_CHANGE = 0;
	int ADDED = 0x01;
	int REMOVED = 0x02;
	int CHANGED = 0x04;
	/**
	 * Flag bits returned by getFlags. They don't overlap the kind bits, so several can be
	 * combined.
	 */
	int CONTENT = 0x0100;
	int SELECT = 0x0200;
	int OPEN = 0x4000;
	int PROPERTY = 0x8000;
	int ACTIVE = 0x10000;

	/**
	 * 0x8 << 16 is 0x80000, a bit above ACTIVE (0x10000).
	 */
	int NAME = 0x8 << 16;

	/**Returns flags for this Delta
	 * 
	 * @return
	 */
	public int getFlags();


	/**
	 * Returns the kind of this delta - one of ADDED, REMOVED, or CHANGED.
	 * 
	 */
	public int getKind();

	/**
	 * Returns changed model node for this event
	 */
	public IQModelNode getNode();

	/**Returns a list of affected children IQModelDeltas
	 * 
	 * @return IQModelDelta[], may be empty if none found 
	 */
	public IQModelDelta[] getAffectedChildren(int kind);
	
	/**Runs the visitor for this delta.  
	 * 
	 * @param qmodelDeltaVisitor
	 * @param flags
	 * @throws CoreException
	 */
	public void accept(IQModelDeltaVisitor qmodelDeltaVisitor, int flags) throws CoreException;
}
