/*
 * Immutable record of one sample: an address, its count and a thread id, fixed at construction.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc;

import com.alrarix.tools.ide.profiler2.core.input.IRawElement;

public final class RawSample implements IRawElement {
	private final long addr;
	private final int tid;
	private final long count;

	/**
	 * Count comes before tid here, unlike the field order.
	 */
	public RawSample(long addr, long count, int tid) {
		this.addr = addr;
		this.tid = tid;
		this.count = count;
	}

	public long getAddress() {
		return addr;
	}

	public long getCount () {
		return count;
	}
	public int getTid() {
		return tid;
	}
}
