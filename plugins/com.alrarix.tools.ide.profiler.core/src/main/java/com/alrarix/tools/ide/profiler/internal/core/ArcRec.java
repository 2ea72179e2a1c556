package com.alrarix.tools.ide.profiler.internal.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;

public class ArcRec {
	private final Addr32 from, self;
	private final int count, tid;

	/**
	 * The tid is stored one higher, as in SampleRec, so arcs and samples of a thread match.
	 */
	public ArcRec(long frompc, long selfpc, int count, int tid) {
		this.from = new Addr32(frompc);
		this.self = new Addr32(selfpc);
		this.count = count;
		this.tid = tid+1;
	}

	public IAddress getFrom() {
		return from;
	}

	public IAddress getSelf() {
		return self;
	}

	public int getCount() {
		return count;
	}

	public int getTid() {
		return tid;
	}
}
