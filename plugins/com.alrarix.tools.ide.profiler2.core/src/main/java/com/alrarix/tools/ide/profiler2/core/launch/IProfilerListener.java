package com.alrarix.tools.ide.profiler2.core.launch;

import java.util.EventListener;

/**
 * Listener of a profiler's events.
 */
public interface IProfilerListener extends EventListener {

	public void handleEvent(ProfilerEvent event);
}
