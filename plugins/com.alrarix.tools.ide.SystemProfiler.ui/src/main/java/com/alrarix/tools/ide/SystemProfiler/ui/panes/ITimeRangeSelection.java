/*
 * A selected span of trace cycles: its start, end and middle, which can be set, reset and queried.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public interface ITimeRangeSelection {
    long getStartCycle();

    long getEndCycle();

    long getMiddleCycle();

    void setSelection(final long outStartCycle, final long outEndCycle);

    void reset();

    boolean isSelection();

    boolean isRangeSelection();
}
