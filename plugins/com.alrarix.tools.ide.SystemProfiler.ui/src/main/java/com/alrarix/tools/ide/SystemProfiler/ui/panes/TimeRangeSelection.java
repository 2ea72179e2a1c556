/*
 * Holds a time selection as two unordered endpoints, an anchor (firstCycle) and a moving end
 * (lastCycle), and exposes them ordered through getStartCycle and getEndCycle. Each change made
 * through setSelection notifies the registered listeners with the previous bounds. Endpoints
 * resolve to events only when an event sits exactly on that cycle. reset marks the selection empty
 * with -1 in both fields.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;

/**
 * An object to store the time range selection.
 */
public class TimeRangeSelection implements ITimeRangeSelection {

    ITraceEventProvider eventProvider = null;

    long firstCycle;

    long lastCycle;

    private ArrayList listeners;

    /**
     * Listeners are created before setSelection runs; with both fields still 0, a 0–0 start is
     * treated as unchanged and returns without notifying.
     */
    public TimeRangeSelection(ITraceEventProvider eventProvider, long startcycle, long endcyle) {

        this.eventProvider = eventProvider;
        this.listeners = new ArrayList(1);
        setSelection(startcycle, endcyle);
    }

    public TimeRangeSelection(ITraceEventProvider eventProvider) {
        // Starts as an empty point selection at the provider's first cycle, so the provider must
        // be non-null here.
        this(eventProvider, eventProvider.getStartCycle(), eventProvider.getStartCycle());
    }

    public void addListener(IRangeSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IRangeSelectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public long getStartCycle() {
        // Ordering makes a backward drag work: first 500 and last 200 give start 200 and end 500.
        return Math.min(firstCycle, lastCycle);
    }

    @Override
    public long getEndCycle() {
        return Math.max(firstCycle, lastCycle);
    }

    public ITraceEventProvider getTraceEventProvider() {
        return eventProvider;
    }

    /**
     * Returns null when the provider's event for the cycle does not lie exactly on that cycle.
     */
    private TraceEvent getEventForCycle(long cycle) {
        if (eventProvider == null) {
            return null;
        }

        TraceEvent event = eventProvider.getEventByCycle(cycle);

        if (event != null && event.getCycle() == cycle) {
            return event;
        }

        return null;
    }

    public TraceEvent getStartEvent() {
        return getEventForCycle(getStartCycle());
    }

    public TraceEvent getEndEvent() {
        return getEventForCycle(getEndCycle());
    }

    public void setSelection(ITimeRangeSelection selection) {
        setSelection(selection.getStartCycle(), selection.getEndCycle());
    }

    @Override
    public void setSelection(long start, long end) {
        // A reversed pair with the same endpoints also counts as unchanged, so no listener is
        // notified.
        boolean equal = start == firstCycle && end == lastCycle;

        if (!equal) {
            equal = end == firstCycle && start == lastCycle;
        }

        if (equal) {
            return;
        }

        long oldStartCycle = getStartCycle();
        long oldEndCycle = getEndCycle();

        firstCycle = start;
        lastCycle = end;

        for (int i = 0; i < listeners.size(); i++) {
            // An exception from one listener is swallowed so later listeners are still called.
            try {
                ((IRangeSelectionListener) listeners.get(i)).selectionChanged(new RangeSelectionEvent(
                        oldStartCycle,
                        oldEndCycle));
            } catch (Exception e) {
            }

        }
    }

    /**
     * Collapses the selection to one point; setLastCycle keeps the anchor and moves only the other
     * end.
     */
    public void setFirstCycle(long cycle) {
        setSelection(cycle, cycle);
    }

    public void setLastCycle(long cycle) {
        setSelection(firstCycle, cycle);
    }

    @Override
    public void reset() {
        // Listeners are not notified of a reset.
        firstCycle = -1;
        lastCycle = -1;
    }

    @Override
    public boolean isSelection() {
        if (firstCycle == -1 || lastCycle == -1) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isRangeSelection() {
        if (!isSelection() || getStartCycle() == getEndCycle()) {
            return false;
        }

        return true;
    }
    
    @Override
    public long getMiddleCycle() {
        if (!isSelection()) {
            return -1;
        } else if (getStartCycle() == getEndCycle()) {
            return getStartCycle();
        } else {
            // Half the width is added to the start; for start 100 and end 201, this gives 100 +
            // 101/2 = 150.
            return getStartCycle() + (getEndCycle() - getStartCycle()) / 2;
        }

    }

    /**
     * Compares only the ordered bounds. It overloads rather than overrides Object.equals, so
     * collections and hash-based lookups do not use it.
     */
    public boolean equals(ITimeRangeSelection rangeSelection) {

        if (getStartCycle() == rangeSelection.getStartCycle() && getEndCycle() == rangeSelection.getEndCycle()) {
            return true;
        }

        return false;
    }
}
