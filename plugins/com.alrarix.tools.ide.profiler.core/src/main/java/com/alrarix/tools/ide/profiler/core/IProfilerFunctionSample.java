/*
 * Sample for a whole function that also exposes its line samples and raw samples, its call counts,
 * and a test for whether a sample is a line sample.
 */
package com.alrarix.tools.ide.profiler.core;

public interface IProfilerFunctionSample extends IProfilerSample{
	public IProfilerSample[] getLineSamples();
	public IProfilerSample[] getRawSamples();
	public int getCallCount();
	public int getIncrementalCallCount();
	public boolean isLineSample(IProfilerSample sample);
}
