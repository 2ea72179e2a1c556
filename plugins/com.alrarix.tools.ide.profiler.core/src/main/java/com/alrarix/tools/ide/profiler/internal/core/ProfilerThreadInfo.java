/*
 * Keeps one thread's sample count for a profiler. Code in this package writes the count directly
 * into a package-visible field. Two instances are equal when their thread IDs match, whatever
 * profiler they belong to.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;

public class ProfilerThreadInfo implements IProfilerThreadInfo {
	private int tid;
	private Profiler fProfiler;
	int fSampleCount; 
		
	public ProfilerThreadInfo(Profiler profiler, int tid) {
		fProfiler = profiler;
		this.tid = tid;
	}

	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(obj instanceof ProfilerThreadInfo) {
			return ((ProfilerThreadInfo)obj).tid == tid;
		}
		return false;
	}
	
	public int hashCode() {
		return tid;
	}
	
	public IProfiler getProfiler() {
		return fProfiler;
	}

	public int getSampleCount() {
		return fSampleCount;
	}

	public int getThreadID() {
		return tid;
	}
}
