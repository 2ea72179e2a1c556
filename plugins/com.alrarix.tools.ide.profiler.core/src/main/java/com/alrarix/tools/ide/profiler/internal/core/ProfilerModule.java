/*
 * Groups function samples under one module file and adds up their histogram counts. addSample
 * collects samples without duplicates, getHistCount sums them on demand, and getFunctionHistogram
 * returns them as an array. The profiler comes from the owning component.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class ProfilerModule implements IProfilerModule {
	private IProfilerComponent fComponent;
	private IProfilerElement fParent;
	private List samples = new ArrayList();
	private IPath fFile;
	public ProfilerModule(IProfilerComponent component, IProfilerElement parent, IPath file) {
		fComponent = component;
		fParent = parent;
		fFile = file;
	}
	
	/**
	 * List.indexOf decides membership through the sample's equals, so a sample equal to one
	 * already held is dropped instead of being counted twice; the check scans the whole list.
	 */
	void addSample(ProfilerFunctionSample sample) {
		int ndx = samples.indexOf(sample);
		if(ndx==-1) {
			samples.add(sample);
		}
	}
	
	/**
	 * The total is recomputed on every call, so counts added to samples after they joined the
	 * module are included; an empty module yields 0.
	 */
	public int getHistCount() {
		int hist_count = 0;
		Iterator itr = samples.iterator();
		while(itr.hasNext()) {
			hist_count += ((ProfilerFunctionSample)itr.next()).getHistCount();
		}
		return hist_count;
	}
		
	public IProfilerFunctionSample[] getFunctionHistogram() {
		return (IProfilerFunctionSample[])samples.toArray(new IProfilerFunctionSample[0]);
	}

	public IProfilerComponent getComponent() {
		return fComponent;	}

	public IProfilerElement getParent() {
		return fParent;
	}

	public IProfiler getProfiler() {
		return fComponent.getProfiler();
	}
	
	public IPath getFile() {
		return fFile;
	}	
}
