/*
 * Arc whose times come from sample counts: own time is the number of probes times PROBS_RATIO, and
 * deep time equals own time. Counts and probes accumulate through the append methods, the start
 * timestamp only moves forward through setMaxStartTime, and reset clears probes and start before a
 * recount. Max and min are always 0 and cannot be set.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

public class ArcSampling extends Arc {
	private long count;
	private long probs;
	private long deepTime;
	private long startTimestamp;
	private long lastTimestamp;

    /**
     * With a ratio of 1, probes and own-time units match one to one; appendOwn divides by it and
     * getOwnTime multiplies.
     */
    public static final int PROBS_RATIO = 1;

	/**
	 * Default role is CHIELD_NODE.
	 */
	protected ArcSampling(ArcValue value) {
		super(value, ArcRole.CHIELD_NODE);
	}

	protected ArcSampling(ArcValue value, ArcRole role) {
		super(value, role);
	}
	
	public final long getCount() {
		return count;
	}

	public final void setCount(long count) {
        this.count = count;
	}

	public final long getMax() {
		return 0;
	}

	public final void setMax(long max) {
        throw new UnsupportedOperationException();
	}

	public final long getMin() {
		return 0;
	}
	
	/**
	 * Deep time is reported as own time; the deepTime field set through setDeepTime and appendTime
	 * is not what this returns.
	 */
	public final long getDeepTime() {
		return getOwnTime();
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

    /**
     * Keeps the later of the stored and the given start, e.g. stored 200 and given 150 stays 200.
     */
    public final void setMaxStartTime(long startTime) {
        if(startTime > startTimestamp) {
            startTimestamp = startTime;
        }
    }

    public long getOwnTime() {
        return probs * PROBS_RATIO;
    }

	/**
	 * Count, deep time and last timestamp are kept.
	 */
	public final void reset() {
        probs = 0;
        startTimestamp = 0;
	}

    public final long getProbs() {
        return probs;
    }

    public final void setProbs(long probs) {
        this.probs = probs;
    }

    public final long getLastTimestamp() {
        return lastTimestamp;
    }

    public final void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Integer division of own time by count, e.g. 10 probes over 4 calls give 2; a count of 0
     * returns own time.
     */
    public final long getAverage() {
        if(this.count == 0) 
			return getOwnTime();
        return getOwnTime() / getCount();
    }

    public void appendCount(long count) {
    	checkFreeze();
        this.count += count;
    }

    public void appendTime(long duration) {
    	checkFreeze();
        this.deepTime += duration;
    }

	/**
	 * Integer division, so with a ratio above 1 any remainder below it would be dropped.
	 */
	public void appendOwn(long duration) {
        appendProbs(duration / PROBS_RATIO);
    }
    
	/**
	 * Another ArcSampling passes its raw probes; any other arc has its own time converted through
	 * appendOwn.
	 */
	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
        appendCount(arc.getCount());
        if (arc instanceof ArcSampling) {
            appendProbs(((ArcSampling) arc).getProbs());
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
	 * Takes an int and stores it as probes, i.e. duration divided by PROBS_RATIO.
	 */
	public void setOwnTime(int duration) {
        setProbs(duration / PROBS_RATIO);
    }
}
