package com.alrarix.tools.ide.SystemProfiler.core.filters;

/**
 * A convenience no-op implementation of ITraceFilterManagerListener so clients can
 * ignore callbacks they don't care about.
 * 
 */
public class TraceFilterManagerListener implements ITraceFilterManagerListener {

	/**
	 * Every callback is empty, so subclasses override only the events they need.
	 */
	public void filterAdded(ITraceFilterManager.TraceFilterDefinition filterDefinition) {}

	public void filterRemoved(ITraceFilterManager.TraceFilterDefinition filterDefinition) {}

	public void filterRenamed(ITraceFilterManager.TraceFilterDefinition filterDefinition,
			String oldName) {}

	public void filterModified(Object hint, int change, ITraceFilter filter) {}
	
}
