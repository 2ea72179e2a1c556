/*
 * Counts samples taken at one location on one thread.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class Sample extends PTableItem {
	private Location loc;
	private long count;
	private int tid;

	public Sample(final long count, final Location loc, final int tid) {
		this.loc = loc;
		this.count = count;
		this.tid = tid;
	}

	public Sample() {
	}

	public final long getCount() {
		return count;
	}

	public final Location getLoc() {
		return loc;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public final int getTid() {
		return tid;
	}

	public final void setTid(int tid) {
		this.tid = tid;
	}

	/** Accumulates count, checks for overflow */
	public void addCount(long inc) {
		long res = count + inc;
		if (res < count || res < inc) {
			count = Long.MAX_VALUE;
		} else {
			count = res;
		}
	}

}
