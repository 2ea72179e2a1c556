/*
 * Per-thread summary that gives a thread ID and that thread's sample count.
 */
package com.alrarix.tools.ide.profiler.core;

public interface IProfilerThreadInfo extends IProfilerElement {
	public int getSampleCount();
	public int getThreadID();
}
