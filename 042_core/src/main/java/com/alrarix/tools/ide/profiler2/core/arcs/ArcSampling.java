package com.alrarix.tools.ide.profiler2.core.arcs;

public class ArcSampling extends Arc {

	private long count;
	
	/**
	 * With a ratio of 1, probs and own time are the same number. A larger ratio would truncate in
	 * appendOwn and setOwnTime.
	 */
	public static final int PROBS_RATIO = 1; 
	
	/** probability to be in arc */
	private long probs;
	
	
	
	private long deepTime;
	
	private long startTimestamp;
	private long lastTimestamp;
	

	protected ArcSampling(ArcValue value) {
		super(value, ArcRole.CHIELD_NODE);
	}
	
	protected ArcSampling(ArcValue value, ArcRole role) {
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
	 * @return always 0
	 */
	public final long getMax() {
		// Min and max are not tracked for sampled arcs; their setters throw.
		return 0;
	}

	
	/**
	 * Not supported.
	 */
	public final void setMax(long max) {
		throw new UnsupportedOperationException();
	}

	
	/**
	 * @return always 0
	 */
	public final long getMin() {
		return 0;
	}
	
	
	/**
	 * @return the inclusive (parent and itself) time.
	 */
	public final long getDeepTime() {
		// Deep time is reported from probs, so setDeepTime and appendTime do not change what this
		// returns.
		return getOwnTime();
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
		return probs * PROBS_RATIO;
	}
	
	/**
	 * Reset probs and start time.
	 * 
	 */
	public final void reset() {
		// Unlike the base reset, references, count and last timestamp are kept.
		probs = 0;
		startTimestamp = 0;
	}

	

	
	/**
	 * @return the probs
	 */
	public final long getProbs() {
		return probs;
	}

	
	/**
	 * @param probs the probs to set
	 */
	public final void setProbs(long probs) {
		this.probs = probs;
	}

	
	/**
	 * @return the last timestamp
	 */
	public final long getLastTimestamp() {
		return lastTimestamp;
	}

	
	/**
	 * @param lastTimestamp the last timestamp to set
	 */
	public final void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}



	/**
	 * @return average powered time
	 */
	public final long getAverage() {
		// With no count the own time is returned instead of dividing by zero; the division
		// truncates.
		if( count == 0) {
			return getOwnTime();
		}
		return getOwnTime() / getCount();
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
	}
	
	public void appendOwn(long duration) {
		appendProbs(duration / PROBS_RATIO);
	}
	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
		appendCount(arc.getCount());
		// Probs are copied directly between sampled arcs, avoiding the ratio round trip. Other
		// arcs contribute their own time converted through appendOwn.
		if(arc instanceof ArcSampling) {
			ArcSampling arcSamp = (ArcSampling)arc;
			appendProbs(arcSamp.getProbs());
		} else {
			appendOwn(arc.getOwnTime());
		}
	}
	

	public void setMin(long min) {
		throw new UnsupportedOperationException();		
	}
	


	public void appendProbs(long tt) {
		this.probs += tt;
	}
	
	
	/**
	 * @param duration  the duration to be set into own node
	 */
	public void setOwnTime(int duration) {
		setProbs(duration / PROBS_RATIO);
	}

	

}
