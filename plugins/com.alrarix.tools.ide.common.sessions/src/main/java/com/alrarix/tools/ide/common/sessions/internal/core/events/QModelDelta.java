/*
 * Describes a change to one node as a tree: the node, a kind code, a bitmask of flags, and an
 * array of child deltas. The children start empty and are replaced as a whole by
 * setAffectedChildren. accept walks the tree depth-first, visiting each parent before its
 * children. toString prints the node, the kind name and the flags, then the children through their
 * own toString.
 */
package com.alrarix.tools.ide.common.sessions.internal.core.events;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDeltaVisitor;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

public class QModelDelta implements IQModelDelta {
	
	private int flags;
	private int kind;
	private IQModelNode node;
	private IQModelDelta[] children;
	/**
	 * A shared zero-length array, so a delta without children can be looped over and printed
	 * without a null check.
	 */
	private static final IQModelDelta[] NO_CHILDREN = new IQModelDelta[0];
	
	public QModelDelta(IQModelNode node, int kind, int flags) {
		this.node = node;
		this.kind = kind;
		this.flags = flags;
		this.children = NO_CHILDREN;
	}
	
	public QModelDelta(IQModelNode node, int kind) {
		this(node, kind, 0);
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setAffectedChildren(IQModelDelta[] children) {
		this.children = children;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int getKind() {
		return kind;
	}
	
	public IQModelNode getNode() {
		return node;
	}
	
	public IQModelDelta[] getAffectedChildren(int mask) {
			return children;
	}
	
	public void accept(IQModelDeltaVisitor visitor, int memberFlags) throws CoreException {
		// A false return from visit skips this delta's whole subtree. memberFlags is passed down
		// to each child unchanged.
		if(visitor.visit(this)) {
			for (int i = 0; i < children.length; i++) {
				IQModelDelta childDelta = children[i];
				childDelta.accept(visitor, memberFlags);
			}
		}
	}
	
	public String toString() {
		String skind;
		if (kind == 1)
			skind = "ADDED"; //$NON-NLS-1$
		else if (kind == 2)
			skind = "REMOVED"; //$NON-NLS-1$
		else if (kind == 4)
			skind = "CHANGED"; //$NON-NLS-1$
		else if (kind == 0)
			skind = "NO_CHANGE"; //$NON-NLS-1$
		else
			skind = kind + ""; //$NON-NLS-1$

		// Starts with the raw number and appends a label for each recognised bit. For flags 16640
		// (16384 + 256) the result is "16640 OPEN CONTENT".
		String sflags = flags + ""; //$NON-NLS-1$
		if (isSet(flags, 16384))
			sflags += " OPEN"; //$NON-NLS-1$
		if (isSet(flags, 65536))
			sflags += " ACTIVE"; //$NON-NLS-1$
		if (isSet(flags, 256))
			sflags += " CONTENT"; //$NON-NLS-1$
		if (isSet(flags, 32768))
			sflags += " PROP"; //$NON-NLS-1$
		if (isSet(flags, 524288))
			sflags += " NAME"; //$NON-NLS-1$
		
		return getNode() + " " + skind + " " + sflags + Arrays.asList(getAffectedChildren(-1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private boolean isSet(int flagSet, int flag) {
		int bit = flagSet & flag;
		if ((bit) != 0) {
			return true;
		}
		return false;
	}
}
