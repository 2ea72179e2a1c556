package com.alrarix.tools.ide.profiler2.core.input;

import java.util.EventObject;

/**
 * Event of a profiler importer, given to its IProfilerImporterEventListeners.
 */
public class ProfilerImporterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ProfilerImporterEvent(Object source) {
		super(source);
	}
}
