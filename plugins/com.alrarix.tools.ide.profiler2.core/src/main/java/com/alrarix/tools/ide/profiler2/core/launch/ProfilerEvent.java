package com.alrarix.tools.ide.profiler2.core.launch;

import java.util.EventObject;
import java.util.Map;

/**
 * Event of a profiler; the source is the profiled session. Type codes as fired by Profiler:
 * 1 stopped, 2 started (with the options), 3 terminated, 9 input finished.
 */
public class ProfilerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int PROFILER_STOPPED = 1;
	public static final int PROFILER_STARTED = 2;
	public static final int PROFILER_DISPOSED = 3;
	public static final int PROFILER_INPUT_DONE = 9;

	private final int fType;
	private final Map fOptions;

	public ProfilerEvent(Object source, int type) {
		this(source, type, null);
	}

	public ProfilerEvent(Object source, int type, Map options) {
		super(source);
		fType = type;
		fOptions = options;
	}

	public int getType() {
		return fType;
	}

	public Map getOptions() {
		return fOptions;
	}
}
