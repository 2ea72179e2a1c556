/*
 * Decorates another IArc by forwarding every query except getAverage unchanged to the wrapped
 * node, so a subclass overrides only the queries it wants to alter and inherits the rest.
 * getAverage is computed from this object's own getDeepTime and getCount, so overriding either in
 * a subclass also changes the average.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.List;

public abstract class ArcWrapper extends AbstractArc implements IArc {

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getAverage()
	 */
	public long getAverage() {
		long count = getCount();
		if (count == 0)
			return getDeepTime();
		return getDeepTime() / count;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getBinaryName()
	 */
	public String getBinaryName() {
		return wrappedNode.getBinaryName();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getCount()
	 */
	public long getCount() {
		return wrappedNode.getCount();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getSourceFileName()
	 */
	public String getSourceFileName() {
		return wrappedNode.getSourceFileName();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getSourceLine()
	 */
	public int getSourceLine() {
		return wrappedNode.getSourceLine();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getMax()
	 */
	public long getMax() {
		return wrappedNode.getMax();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getMin()
	 */
	public long getMin() {
		return wrappedNode.getMin();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getName()
	 */
	public String getName() {
		return wrappedNode.getName();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getReferences()
	 */
	public List getReferences() {
		return wrappedNode.getReferences();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getDeepTime()
	 */
	public long getDeepTime() {
		return wrappedNode.getDeepTime();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getValue()
	 */
	public ArcValue getValue() {
		return wrappedNode.getValue();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getCalleesIterator()
	 */
	public Iterator getCalleesIterator() {
		return wrappedNode.getCalleesIterator();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getCallersIterator()
	 */
	public Iterator getCallersIterator() {
		return wrappedNode.getCallersIterator();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getCalleesCount()
	 */
	public int getCalleesCount() {
		return wrappedNode.getCalleesCount();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getCallersCount()
	 */
	public int getCallersCount() {
		return wrappedNode.getCallersCount();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getRole()
	 */
	public ArcRole getRole() {
		return wrappedNode.getRole();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getStartTimestamp()
	 */
	public long getStartTimestamp() {
		return wrappedNode.getStartTimestamp();
	}

	/**
	 * The decorated arc. The constructor does not check it for null, yet every forwarding getter
	 * dereferences it, so it must be non-null. Being protected, it can be read or replaced by
	 * subclasses.
	 */
	protected IArc wrappedNode;

	public ArcWrapper(IArc wrappedNode) {
		this.wrappedNode = wrappedNode;
	}

	public long getOwnTime() {
		return wrappedNode.getOwnTime();
	}

	/**
	 * Lets callers unwrap one layer; calling this again on a result that is itself an ArcWrapper
	 * unwraps nested wrappers.
	 */
	public IArc getWrappedNode() {
		return wrappedNode;
	}
}
