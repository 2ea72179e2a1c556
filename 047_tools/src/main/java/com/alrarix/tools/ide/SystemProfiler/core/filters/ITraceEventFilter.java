/*
 * Declares a true-or-false test deciding whether one trace event is selected.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

public interface ITraceEventFilter {

	public boolean select(TraceEvent event);
	
}
