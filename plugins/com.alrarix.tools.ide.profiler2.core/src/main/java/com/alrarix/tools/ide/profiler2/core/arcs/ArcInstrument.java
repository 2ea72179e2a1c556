/*
 * Instrumented call-tree node that accumulates call count, summed deep time, per-append minimum
 * and maximum and the latest start timestamp. Own time is derived from role and value rather than
 * stored, and appendOwn does nothing.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.List;

public class ArcInstrument extends Arc {

	private long count;

	private long max = 0;

	/**
	 * -1 marks that no duration has been appended yet.
	 */
	private long min = -1;

	private long deepTime = 0;

	private long startTimestamp = 0;

	protected ArcInstrument(ArcValue value) {
		super(value, ArcRole.CHIELD_NODE);
	}

	protected ArcInstrument(ArcValue value, ArcRole role) {
		super(value, role);
	}

	public final long getCount() {
		return count;
	}

	public final void setCount(long count) {
		this.count = count;
	}

	public final long getMax() {
		return max;
	}

	public final void setMax(long max) {
		this.max = max;
	}

	public final long getMin() {
		return min;
	}

	public final void setMin(long min) {
		this.min = min;
	}

	public final long getDeepTime() {
		return deepTime;
	}

	public final void setDeepTime(long deepTime) {
		this.deepTime = deepTime;
	}

	public final long getStartTimestamp() {
		return startTimestamp;
	}

	public final void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public final void setMaxStartTime(long startTime) {
		if (startTime > startTimestamp) {
			startTimestamp = startTime;
		}
	}

	/**
	 * Stack nodes report 0 and entry values their whole deep time; other child nodes report 0, and
	 * remaining roles report deep time minus the callees' total from ArcBuilder.getSumTotal,
	 * floored at 0.
	 */
	public long getOwnTime() {
		if (getRole() == ArcRole.STACK_NODE) {
			return 0;
		}
		if (getValue() instanceof ArcValueEntry) {
			return getDeepTime();
		}
		if (getRole() == ArcRole.CHIELD_NODE) {
			return 0;
		}
		long deep = getDeepTime() - ArcBuilder.getSumTotal(getCalleesIterator());
		if (deep < 0) {
			deep = 0;
		}
		return deep;
	}

	/**
	 * Clears children, deep time, min and max, but leaves count and start timestamp.
	 */
	public final void reset() {
		super.reset();
		deepTime = 0;
		min = -1;
		max = 0;
	}

	/**
	 * Integer division: deep time 10 over 3 calls gives 3; with no calls the deep time itself is
	 * returned.
	 */
	public final long getAverage() {
		if (count == 0) {
			return getDeepTime();
		} else {
			return getDeepTime() / count;
		}
	}

	public void appendCount(long count) {
		checkFreeze();
		this.count += count;
	}

	/**
	 * Example: appending 5 then 3 gives deep time 8, max 5 and min 3.
	 */
	public void appendTime(long duration) {
		checkFreeze();
		deepTime += duration;
		if (duration > max) {
			max = duration;
		}
		if (min == -1 || duration < min) {
			min = duration;
		}
	}

	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
		appendCount(arc.getCount());
	}

	public Arc getSelfNode() {
		List references = getReferences();
		for (final Iterator iter = references.iterator(); iter.hasNext();) {
			IArc element = (IArc) iter.next();
			if (element.getRole() == ArcRole.SELF_NODE) {
				return (Arc) element;
			}
		}
		return null;
	}

	public void appendOwn(long ownTime) {
	}
}
