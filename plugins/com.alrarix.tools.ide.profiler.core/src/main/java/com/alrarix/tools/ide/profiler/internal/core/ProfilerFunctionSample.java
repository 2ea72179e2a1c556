/*
 * Aggregates the samples and call counts of one function, stored under the address its component
 * keys it on. With line granularity, addSample also keeps one sample per distinct address and one
 * per source line, reporting each as new or updated through the component. Call counts use a total
 * plus an increment since the last reset.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cdt.core.IAddress;

public class ProfilerFunctionSample extends ProfilerSample implements IProfilerFunctionSample{
	
	private ArrayList rawSamples = new ArrayList();
	/**
	 * Maps a source line number to its line sample.
	 */
	private HashMap lineSamples = new HashMap();
	private int call_count;
	private int inc_call_count;
	
	public ProfilerFunctionSample(ProfilerComponent profilerComponent, IProfilerElement parent, IAddress addr) {
		super(profilerComponent, parent, addr);
	}

	/**
	 * Linear scan of the line samples using ProfilerLineSample.equals.
	 */
	public boolean isLineSample(IProfilerSample sample) {
		return lineSamples.containsValue(sample);
	}
	
	void addSample(SampleRec sample_rec) {
		ProfilerSample new_sample = new ProfilerSample(fProfilerComponent, this, sample_rec.getAddress());
		// Raw samples are matched by ProfilerSample equality; an equal stored sample is reused and
		// updated.
		int ndx = rawSamples.indexOf(new_sample);
		if (ndx < 0) {
			rawSamples.add(new_sample);
			fProfilerComponent.addNewDeltas(new_sample);
		} else {
			new_sample = (ProfilerSample) rawSamples.get(ndx);
			fProfilerComponent.addUpdateDeltas(new_sample);
		}
		new_sample.updateSample(sample_rec);		
		
		int l;
		l = new_sample.getSourceLine();
		// An address without a symbol gives line -1 and is counted only as a raw sample.
		if (l != -1) {
			Integer line = new Integer(l);		
			ProfilerLineSample lsample = (ProfilerLineSample) lineSamples.get(line);
			if (lsample == null) {
				lsample = new ProfilerLineSample(fProfilerComponent, this, sample_rec.getAddress());
				lineSamples.put(line, lsample);
				fProfilerComponent.addNewDeltas(lsample);
			} else {
				if (lsample.getAddress().compareTo(sample_rec.getAddress()) > 0) {
					// keep the lowest address seen for this line
					lsample.setAddress(sample_rec.getAddress());
				}
				fProfilerComponent.addUpdateDeltas(lsample);
			}
			lsample.updateSample(sample_rec);
		}		
	}
	
	public IProfilerSample[] getRawSamples() {
		return (IProfilerSample[])rawSamples.toArray(new IProfilerSample[0]);
	}
	
	public IProfilerSample[] getLineSamples() {
		return (IProfilerSample[])lineSamples.values().toArray(new IProfilerSample[0]);
	}
	
	public int getCallCount() {
		return call_count + inc_call_count;
	}
	
	public int getIncrementalCallCount() {
		return inc_call_count;
	}
	
	void updateArc(ArcRec arc) {
		inc_call_count = inc_call_count + arc.getCount();		
	}
	
	/**
	 * Start line of the symbol at this sample's address, or -1 when no symbol covers it.
	 */
	public int getSourceLine() {
		IProfilerSymbol sym = fProfilerComponent.getSymbol(getAddress());
		if(sym == null ) return -1;
		return sym.getBinarySymbol().getStartLine();
	}
	
	/**
	 * The inherited counters reset first, then the call increment folds into the total.
	 */
	void resetIncrementalCounts() {
		super.resetIncrementalCounts();
		call_count = call_count + inc_call_count;
		inc_call_count = 0;		
	}
}
