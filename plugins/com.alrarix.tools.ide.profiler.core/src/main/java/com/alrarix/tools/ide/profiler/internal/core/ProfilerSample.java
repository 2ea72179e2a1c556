/*
 * Holds histogram counts for one sampled address and resolves that address to a function name,
 * source file and line through the owning component's symbol lookup. Counts arrive in two stages:
 * updateSample adds to an incremental tally, and resetIncrementalCounts folds that tally into the
 * running total. Callers can therefore read what changed since the last reset. Identity rests on
 * the address alone.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IPath;

public class ProfilerSample implements IProfilerSample { 
	protected final ProfilerComponent fProfilerComponent;
	protected final IProfilerElement fParent;
	
	private IAddress fAddress;
	private int fLineNumber = -1;
		
	private int hist_count, inc_hist_count;
	
	public ProfilerSample(ProfilerComponent profilerComponent, IProfilerElement parent, IAddress addr) {
		fProfilerComponent = profilerComponent;
		fParent = parent;
		fAddress = addr;
	}	

	public IProfiler getProfiler() {
		return fProfilerComponent.getProfiler();
	}

	public IProfilerElement getParent() {
		return fParent;
	}
	
	/**
	 * Hash and equality use only the address, so samples with different parents at the same
	 * address are equal.
	 */
	public int hashCode() {
		return fAddress.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj instanceof ProfilerSample) {
			ProfilerSample sample = (ProfilerSample)obj;
			return fAddress.equals(sample.getAddress());
		}
		return false;
	}
		
	public IAddress getAddress() {
		return fAddress;
	}
	
	protected void setAddress(IAddress addr) {
		fAddress = addr;
	}
	
	public String getFunctionName() {
		IProfilerSymbol sym = fProfilerComponent.getSymbol(fAddress);
		if(sym != null) {
			return sym.getBinarySymbol().getName();
		}
		return null;
	}
	
	/**
	 * The line is looked up once and cached, using the offset of the sample address from the
	 * symbol's load address. With no symbol, -1 is returned and the next call tries again; a
	 * lookup that yields -1 is also retried.
	 */
	public int getSourceLine() {
		if(fLineNumber == -1) {
			IProfilerSymbol sym = fProfilerComponent.getSymbol(fAddress);
			if(sym == null) return -1;
			fLineNumber = sym.getBinarySymbol().getLineNumber(sym.getLoadAddress().distanceTo(fAddress).longValue());
		}
		return fLineNumber;
	}
	
	public IPath getSourceFile(){
		IProfilerSymbol sym = fProfilerComponent.getSymbol(fAddress);
		if(sym == null) return null;
		return sym.getBinarySymbol().getFilename();
	}
	
	/**
	 * Trace: with 10 folded and updates of 3 and 4 pending, this returns 17; after a reset,
	 * hist_count is 17, the incremental count is 0, and the total is still 17.
	 */
	public int getHistCount() {
		return hist_count + inc_hist_count;
	}
	
	public IProfilerComponent getComponent() {
		return fProfilerComponent;
	}
	
	public int getIncrementalHistCount() {
		return inc_hist_count;
	}
	
	void resetIncrementalCounts() {
		hist_count += inc_hist_count;
		inc_hist_count = 0;
	}
	
	void updateSample(SampleRec sample) {
		inc_hist_count += sample.getCount();
	}

}
