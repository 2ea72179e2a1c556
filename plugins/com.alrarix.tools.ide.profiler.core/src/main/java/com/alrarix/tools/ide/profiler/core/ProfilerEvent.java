/*
 * Carries a profiler state change as an integer type code along with the source object; the codes
 * cover stop, start, dispose and component creation.
 */
package com.alrarix.tools.ide.profiler.core;

import java.util.EventObject;

public class ProfilerEvent extends EventObject {

	public static final int PROFILER_STOPPED = 1;
	public static final int PROFILER_STARTED = 2;
	public static final int PROFILER_DISPOSED = 3;
	public static final int PROFILER_COMPONENT_CREATE = 5;

	private int fType;

	public ProfilerEvent(Object source, int type) {
		super(source);
		fType = type;
	}

	public int getType() {
		return fType;
	}
}
