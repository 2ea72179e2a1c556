package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;

/**
 * Conditions nest: an expression condition passes the provider, event and variables map unchanged
 * to its root condition.
 */
public interface ITraceEventCondition {
    /**
     * Check to see if the supplied TraceEvent meets the criteria of this condition.
     * 
     * @param event The TraceEvent to test against.
     * @return true if the TraceEvent is selected; false otherwise.
     */
    boolean select(ITraceEventProvider provider, TraceEvent event, HashMap variables);
	/**
	 * A name for this condition.
	 * 
	 * @return A String with a condition name.
	 */
	String getConditionName();
}
