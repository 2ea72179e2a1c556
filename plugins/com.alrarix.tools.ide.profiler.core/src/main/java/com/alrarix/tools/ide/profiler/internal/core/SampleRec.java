/*
 * Immutable sample record holding a 32-bit address, a hit count and a thread ID.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;

public class SampleRec {
	private final Addr32 addr;
	private final int tid, count;
	
	
	public SampleRec(long addr, int count, int tid) {
		this.addr = new Addr32(addr);
		// The stored thread ID is one more than the argument, so 0 is kept as 1.
		this.tid = tid+1;
		this.count = count;		
	}

	public IAddress getAddress() {
		return addr;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getTid() {
		return tid;
	}
	
}
