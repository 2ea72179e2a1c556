package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

/**
 * The interface to the Timeline editor.
 */
public interface ITimelineEditor
{

    /**
     * Gets the ITraceEventProvider that provides the trace data shown in the
     * editor.
     * 
     * @return The trace event provider that provides the data for this editor.
     */
    public ITraceEventProvider getEventProvider();

    /**
     * Returns the first cycle time of the timeline visible or not.
     * 
     * @return The beginning cycle.
     */
    public long getStartCycle();

    /**
     * Returns the last cycle time of the timeline, even if it is not visible in
     * the editor.
     * 
     * @return The ending cycle.
     */
    public long getEndCycle();

    /**
     * Gets the cycles per second of the processor.
     * 
     * @return The cycles per second of the processor.
     */
    public long getCyclesPerSecond();

    /**
     * Gets an array of the selected elements.
     * 
     * @return An array of the selected ITraceElements.
     */
    public ITraceElement[] getSelectedElements();

    /**
     * Gets the visible range in the editor.
     * 
     * @return Gets the visible range.
     */
    public ITimeRangeSelection getVisibleRange();

    /**
     * Sets the visible timeline to the specified range selection.
     * 
     * @param visibleSelection
     *            the selection to define what is visible in the timeline.
     */
    public void setVisibleRange(ITimeRangeSelection visibleSelection);

    /**
     * Gets the selected range in the editor. Null is returned if does not have
     * a range selected.
     * 
     * @return The selected range in the editor, or null if no range section is
     *         selected.
     */
    public ITimeRangeSelection getSelectedRange();

    /**
     * Sets the selected range in the editor. This is the part of the visible
     * range that is selected, not the whole range.
     * 
     * @param selection
     *            The ITimeRangeSelection to be set as the selected range.
     */
    public void setSelectedRange(ITimeRangeSelection selection);

    /**
     * Makes the event visible in the timeline. If the cycle time is off the
     * far right or far left, scroll to it.
     * 
     * @param traceEvent
     */
    public void makeEventVisible(TraceEvent traceEvent);

    /**
     * Gets an array of the highlighted trace elements. Returns an empty array
     * if there is none.
     * 
     * @return An array of the highlighted trace elements.
     */
    public ITraceElement[] getHighlightedTraceElements();

    /**
     * Selects the passed in element and either adds it to selection or creates
     * a single selection depending on the multiple selection boolean passed
     * in.
     * 
     * @param element
     *            The element that is to be selected
     * @param multipleSelection
     *            Denotes whether this element is to be added to selection or
     *            not
     */
    public void selectElement(ITraceElement element,
            boolean multipleSelection);
}
