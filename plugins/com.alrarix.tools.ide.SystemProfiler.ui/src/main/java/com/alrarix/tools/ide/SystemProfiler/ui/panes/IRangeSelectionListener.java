package com.alrarix.tools.ide.SystemProfiler.ui.panes;

/**
 * Event range selection listener.
 */
public interface IRangeSelectionListener {
    /**
     * Called on range selection change.
     */
    public void selectionChanged(RangeSelectionEvent event);
}
