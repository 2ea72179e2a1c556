/*
 * Models one call arc, identified by the callee symbol and the caller address, and accumulates
 * call counts from ArcRec records. Counts are split into a running total and an increment since
 * the last reset: updateArc adds only to the increment, and resetIncrementalCount folds the
 * increment into the total.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IPath;

public class ProfilerArc implements IProfilerArc {
	
	private final IProfilerSymbol fSymSelf;
	private final IProfilerSymbol fSymFrom;
	private final IAddress fFromAddress;
	private final IProfilerComponent fProfilerComponent;
	private final IProfilerElement fParent;
	
	private int callCount;
	private int incrementalCount;
	
	public ProfilerArc(IProfilerComponent profilerComponent, IProfilerElement parent, IProfilerSymbol self, IProfilerSymbol from) {
		fProfilerComponent = profilerComponent;
		fParent = parent;
		fSymSelf = self;
		fSymFrom = from;
		// The caller address comes from the caller's binary symbol, so from() gives an address
		// whichever constructor built the arc.
		fFromAddress = from.getBinarySymbol().getAddress();
	}
	
	public ProfilerArc(IProfilerComponent profilerComponent, IProfilerElement parent, IProfilerSymbol self, IAddress from) {
		fProfilerComponent = profilerComponent;
		fParent = parent;
		fSymSelf = self;
		fFromAddress = from;
		// With only a caller address, fromFunctionName returns null.
		fSymFrom = null;
	}

	public IProfilerElement getParent() {
		return fParent;
	}
	
	public IProfiler getProfiler() {
		return fProfilerComponent.getProfiler();
	}
	public IProfilerComponent getComponent() {
		return fProfilerComponent;
	}
	
	/**
	 * Combines the same two fields that equals compares, so equal arcs hash alike.
	 */
	public int hashCode() {
		return fFromAddress.hashCode() ^ fSymSelf.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof ProfilerArc) {
			ProfilerArc arc = (ProfilerArc)obj;
			if (fSymSelf.equals(arc.fSymSelf) && fFromAddress.equals(arc.fFromAddress)) return true;
		}
		return false;
	}
	
	public IAddress from() {
		return fFromAddress;
	}

	public String fromFunctionName() {
		if (fSymFrom == null) return null;
		return fSymFrom.getBinarySymbol().getName();
	}
	
	public IAddress self() {
		return fSymSelf.getBinarySymbol().getAddress();
	}
	
	public String selfFunctionName() {
		return fSymSelf.getBinarySymbol().getName();
	}
	
	public int getSourceLine() {
		return fSymSelf.getBinarySymbol().getStartLine();
	}
	
	/**
	 * Example: a total of 5 with 3 new calls returns 8; after resetIncrementalCount the total is 8
	 * and the increment is 0.
	 */
	public int getCallCount() {
		return callCount + incrementalCount;
	}
	
	public int getIncrementalCallCount() {
		return incrementalCount;
	}
	
	public void resetIncrementalCount() {
		callCount = callCount + incrementalCount;
		incrementalCount = 0;			
	}
	
	/**
	 * Called by ProfilerComponent.addArc under the component's lock.
	 */
	protected void updateArc(ArcRec arc) {
		incrementalCount = incrementalCount + arc.getCount();
	}
	public IPath getSourceFile() {
		return fSymSelf.getBinarySymbol().getFilename();
	}
}
