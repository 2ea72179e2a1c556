/*
 * Immutable record of one call arc: its from and self values, a count and a thread id, all fixed
 * at construction.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc;

import com.alrarix.tools.ide.profiler2.core.input.IRawElement;

/**
 * a raw call arc.
 */
public final class RawCallArc implements IRawElement {
	private final long self;

	private final long from;

	private final long count;

	private final int tid;

	/**
	 * Arguments come as from, then self, which is the reverse of the field order.
	 */
	public RawCallArc(long from,long self, long count, int tid) {
		this.self = self;
		this.from = from;
		this.count = count;
		this.tid = tid;
	}

	public long getFrom() {
		return from;
	}

	public long getSelf() {
		return self;
	}

	public long getCount() {
		return count;
	}

	public int getTid() {
		return tid;
	}
}
