package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Iterator;
import java.util.List;

public class ArcInstrument extends Arc {

	private long count;
	private long max  = 0;
	/**
	 * -1 means no duration has been recorded yet; appendTime and getMin depend on this value.
	 */
	private long min  = -1;
	private long deepTime  = 0;
	private long startTimestamp = 0;
	protected ArcInstrument(ArcValue value) {
		super(value, ArcRole.CHIELD_NODE);
	}
	
	protected ArcInstrument(ArcValue value, ArcRole role) {
		super(value, role);
	}
	
	/**
	 * @return the call count
	 */
	public final long getCount() {
		return count;
	}

	
	/**
	 * @param count the call count to set
	 */
	public final void setCount(long count) {
		this.count = count;
	}

	
	/**
	 * @return the maximal duration
	 */
	public final long getMax() {
		return max;
	}

	
	/**
	 * @param max the maximal duration to set
	 */
	public final void setMax(long max) {
		this.max = max;
	}

	
	/**
	 * @return the minimal duration, -1 if none
	 */
	public final long getMin() {
		return min;
	}
	
	
	/**
	 * @param min the minimal duration to set
	 */
	public final void setMin(long min) {
		this.min = min;
	}
	
	
	/**
	 * @return the inclusive (parent and itself) time.
	 */
	public final long getDeepTime() {
		return deepTime;
	}

	
	/**
	 * @param deepTime the deepTime to set
	 */
	public final void setDeepTime(long deepTime) {
		this.deepTime = deepTime;
	}
	
	/**
	 * @return the start timestamp
	 */
	public final long getStartTimestamp() {
		return startTimestamp;
	}

	
	/**
	 * @param startTimestamp the start timestamp to set
	 */
	public final void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
	
	/**
	 * If the 'startTime' is greater the current start time
	 * then we replace it.
	 * 
	 * @param startTime  the start Time to compare
	 */
	public final void setMaxStartTime(long startTime) {
		if( startTime > this.startTimestamp) {
			this.startTimestamp = startTime;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler2.core.arcs.IArc#getOwnTime()
	 */
	public long getOwnTime() {
		
		
		// Stack arcs own nothing. Entry values own their whole deep time, and plain children own
		// none. Other roles own deep time minus the callees' total, floored at 0. Example: 100 -
		// (60 + 50) gives 0.
		if(getRole() == ArcRole.STACK_NODE) {
			return 0;
		}
		
		if (getValue() instanceof ArcValueEntry) {
			return getDeepTime();
		} else if(getRole() == ArcRole.CHIELD_NODE) {
			return 0;
		}
		
		
		long deep = getDeepTime() - ArcBuilder.getSumTotal(getCalleesIterator());
		if(deep < 0) {
			deep = 0;
		}
		return deep;
	}
	
	/**
	 * Reset in and out arcs and times.
	 * 
	 */
	public final void reset() {
		// Clears references, deep time, min and max. Count and start timestamp are kept.
		super.reset();

		// reset times
		deepTime = 0;
		min = -1;
		max = 0;
	}

	

	
	
	/**
	 * @return average powered time
	 */
	public final long getAverage() {
		// With no calls the deep time is returned rather than dividing by zero. The division
		// truncates: 10 over 3 calls gives 3.
		if( count == 0) {
			return getDeepTime();
		}
		return getDeepTime() / count;
	}

	
	
	///////////////////////////////////////////////////////////////////////////
	//  Implementation of the IArc

	public void appendCount(long count) {
		checkFreeze();
		this.count += count;
	}

	public void appendTime(long duration) {
		checkFreeze();
		this.deepTime+= duration;
		
		
		// Each appended duration counts as one sample for max and min, including merged totals.
		if(duration > max) {
			max = duration;
		}
		if(min == -1 || duration < min) {
			min = duration;
		}
		
	}
	
	/**
	 * Own time is not stored; getOwnTime derives it from deep time and callees.
	 */
	public void appendOwn(long duration) {
		/* empty */
	}
	/**
	 * Unlike the base version, this does not call appendOwn, because own time is derived.
	 */
	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
		appendCount(arc.getCount());
	}
	

	
	/**
	 * Linear search through the references.
	 * @return the first reference with the SELF_NODE role, or null
	 */
	public Arc getSelfNode() {
		List references = getReferences();
		for (Iterator iterator = references.iterator(); iterator.hasNext();) {
			IArc arc = (IArc) iterator.next();
			if(arc.getRole() == ArcRole.SELF_NODE) {
				return (Arc)arc;
			}
		}
		return null;
	}


}
