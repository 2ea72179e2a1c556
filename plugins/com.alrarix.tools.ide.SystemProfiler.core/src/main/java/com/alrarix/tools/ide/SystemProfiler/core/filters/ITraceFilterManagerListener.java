/*
 * Receives callbacks when filter definitions are added, removed or renamed (with the old name),
 * and when a filter's contents change, described by a bit mask.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

public interface ITraceFilterManagerListener {

	void filterRemoved(ITraceFilterManager.TraceFilterDefinition def);

	void filterAdded(ITraceFilterManager.TraceFilterDefinition def);

	void filterRenamed(ITraceFilterManager.TraceFilterDefinition def, String oldName);

	void filterModified(Object o, int mask, ITraceFilter source);

}
