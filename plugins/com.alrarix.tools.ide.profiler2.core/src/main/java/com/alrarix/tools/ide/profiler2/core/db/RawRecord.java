/*
 * Holds one call event: whether it is an entry, its time, the calling location, the target
 * function, and the thread and CPU it ran on. The no-argument constructor leaves from null, so
 * getFrom and toString need it set first.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class RawRecord extends PTableItem {
	boolean enter;
	long timestamp;
	Location from;
	Function to;
	int tid;
	int cpu;

	public RawRecord() {
	}

	public RawRecord(final boolean enter, final long enterTime,
			final Location from, final Function to, final int tid, final int cpu) {
		this.enter = enter;
		this.from = from;
		this.to = to;
		this.tid = tid;
		this.cpu = cpu;
		timestamp = enterTime;
	}

	public final int getCpu() {
		return cpu;
	}

	public final long getEnterTime() {
		return timestamp;
	}

	public final Function getFrom() {
		return from.getFunction();
	}

	public final Location getLoc() {
		return from;
	}

	public final int getTid() {
		return tid;
	}

	public final Function getTo() {
		return to;
	}

	/**
	 * Equality depends on the table id alone, so two records with different fields but the same id
	 * are equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof RawRecord) {
			if (id == ((PTableItem) obj).id) {
				return true;
			}
			return false;
		}
		return false;
	}

	public String toString() {
		return from.getFunction() + ":" + from + "->" + to;
	}
}
