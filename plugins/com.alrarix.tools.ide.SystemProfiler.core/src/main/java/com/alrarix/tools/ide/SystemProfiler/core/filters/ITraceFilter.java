package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * Interface to filter both {@linkplain ITraceElement}elements and
 * {@linkplain TraceEvent}s.
 * 
 */

public interface ITraceFilter extends ITraceElementFilter, ITraceEventFilter {

    /**
     * Check if full event has to be selected or deselected. <br>
     * <br>
     * Note whether separate event attributes contribute to the decision is
     * implementation specific.
     * 
     * @param event
     *            the event to be filtered
     * @return <code>true</code> if event should be selected or
     *         <code>false</code> otherwise
     */
    boolean selectFullEvent(TraceEvent event);

    /**
     * Add change listener to trace filter. It will be advised of matters
     * affecting it.
     * 
     * @param listener
     *            to add
     */
    void addFilterChangeListener(ITraceFilterChangeListener listener);

    /**
     * Remove change listener.
     * 
     * @param listener
     *            to remove.
     */
    void removeFilterChangeListener(ITraceFilterChangeListener listener);
}
