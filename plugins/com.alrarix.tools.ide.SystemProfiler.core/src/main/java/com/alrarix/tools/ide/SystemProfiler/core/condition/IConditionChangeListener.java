/*
 * Receives notice of conditions added, removed or changed in a condition manager.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

public interface IConditionChangeListener {
	public void add(ITraceEventCondition condition);
	public void remove(ITraceEventCondition condition);
	public void changed(ITraceEventCondition condition, String what);
}
