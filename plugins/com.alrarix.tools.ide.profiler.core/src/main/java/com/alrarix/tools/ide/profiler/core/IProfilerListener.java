package com.alrarix.tools.ide.profiler.core;

/**
 * Receives the state changes a profiler fires (see ProfilerEvent).
 */
public interface IProfilerListener {

	public void handleEvent(ProfilerEvent event);
}
