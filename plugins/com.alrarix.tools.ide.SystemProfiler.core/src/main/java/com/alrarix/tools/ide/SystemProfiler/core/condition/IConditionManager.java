package com.alrarix.tools.ide.SystemProfiler.core.condition;

/**
 * Holds the trace event conditions and tells registered listeners about additions, removals and
 * changes.
 */
public interface IConditionManager {

	/**
	 * Returns an array of ITraceEventCondition objects that can be used to filter
	 * the trace events.
	 * 
	 * @return ITraceEventCondition [] that can be used to filter the trace.
	 */
	ITraceEventCondition[] getConditions();

	void addCondition(ITraceEventCondition condition);

	void removeCondition(ITraceEventCondition condition);

	void addConditionListener(IConditionChangeListener listener);

	void removeConditionListener(IConditionChangeListener listener);

}
