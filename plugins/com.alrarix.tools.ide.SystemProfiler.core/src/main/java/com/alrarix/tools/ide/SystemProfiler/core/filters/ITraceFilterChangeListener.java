package com.alrarix.tools.ide.SystemProfiler.core.filters;

/**
 * Listener that will be advised of filter changes.
 * 
 */
interface ITraceFilterChangeListener {

    /**
     * Distinct bits, so one change type can carry both (0x3). The element filter sends ELEMENT and
     * the event filter sends EVENT.
     */
    public static final int FILTER_CHANGE_ELEMENT = 0x1;
    public static final int FILTER_CHANGE_EVENT = 0x2;

    /**
     * Filter has changed.
     * 
     * @param filter
     *            changed filter
     * @param oldData  - optional what responsible for filter change
     */
    void filterChange(ITraceFilter filter, Object oldData, int filterChangeType);
}
