/*
 * Base for profiler data items, giving each one a way back to its profiler.
 */
package com.alrarix.tools.ide.profiler.core;

public interface IProfilerElement {
	public IProfiler getProfiler();
}
