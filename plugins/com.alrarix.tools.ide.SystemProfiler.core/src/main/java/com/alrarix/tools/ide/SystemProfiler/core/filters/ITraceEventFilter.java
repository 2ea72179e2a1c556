package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * Interface to check out if particular {@link TraceEvent}elements should be
 * selected or deselected.
 * 
 *  
 */
public interface ITraceEventFilter {

    /**
     * Just check if element pointed by element and event class id should be
     * selected or deselected.
     * 
     * @param classId
     *            class code
     * @param eventId
     *            event code
     * @return <code>true</code> if event should be selected or
     *         <code>false</code> otherwise
     */
    boolean select(int classId, int eventId);

    /**
     * More sophisticated filtering of events. It will have to verify full event
     * information.
     * 
     * @param ev
     *            the event to be checked
     * @return <code>true</code> if event should be selected or
     *         <code>false</code> otherwise
     */
    boolean select(TraceEvent ev);
}
