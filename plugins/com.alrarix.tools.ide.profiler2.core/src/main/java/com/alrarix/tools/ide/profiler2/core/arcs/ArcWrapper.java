/*
 * Base for arcs that forward every IArc query to a wrapped node; subclasses override the getters
 * they compute themselves. The only derived value is getAverage, which goes through the
 * overridable getCount and getDeepTime, so a subclass's own totals feed it.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.List;

public abstract class ArcWrapper extends AbstractArc implements IArc {
	
	/**
	 * Protected so subclasses can set it later, as ArcLazy does when it receives its first arc.
	 */
	protected IArc wrappedNode;

	/**
	 * Deep time divided by count, e.g. 90 over 3 gives 30; a count of 0 returns deep time instead
	 * of dividing by zero.
	 */
	public long getAverage() {
    	long count = getCount();
    	if(count == 0) {
    		return getDeepTime();
    	}
    	return getDeepTime() / count;
    }

	public String getBinaryName() {
		return wrappedNode.getBinaryName();
	}

	public long getCount() {
		return wrappedNode.getCount();
	}

	public String getSourceFileName() {
		return wrappedNode.getSourceFileName();
	}

	public int getSourceLine() {
		return wrappedNode.getSourceLine();
	}

	public long getMax() {
		return wrappedNode.getMax();
	}

	public long getMin() {
		return wrappedNode.getMin();
	}

	public String getName() {
		return wrappedNode.getName();
	}

	public List getReferences() {
		return wrappedNode.getReferences();
	}

	public long getDeepTime() {
		return wrappedNode.getDeepTime();
	}

	public ArcValue getValue() {
		return wrappedNode.getValue();
	}

	public Iterator getCalleesIterator() {
		return wrappedNode.getCalleesIterator();
	}

	public Iterator getCallersIterator() {
		return wrappedNode.getCallersIterator();
	}

	public int getCalleesCount() {
		return wrappedNode.getCalleesCount();
	}

	public int getCallersCount() {
		return wrappedNode.getCallersCount();
	}

	public ArcRole getRole() {
		return wrappedNode.getRole();
	}

	public long getStartTimestamp() {
		return wrappedNode.getStartTimestamp();
	}

	public ArcWrapper(IArc wrappedNode) {
		this.wrappedNode = wrappedNode;
	}

	public long getOwnTime() {
		return wrappedNode.getOwnTime();
	}

	public IArc getWrappedNode() {
		return wrappedNode;
	}
	
}
