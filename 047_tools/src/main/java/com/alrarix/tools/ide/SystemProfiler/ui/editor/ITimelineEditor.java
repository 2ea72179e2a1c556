package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

/**
 * Timeline view of the active trace editor. Cycle getters are in trace clock cycles; divide by
 * getCyclesPerSecond to get seconds. The adapter in this package returns -1 for cycle values and
 * null for object values when no editor or active stack exists.
 */
public interface ITimelineEditor {
	/**
	 * getEventProvider
	 * 
	 * @return ITraceEventProvider
	 */
	public ITraceEventProvider getEventProvider();

	/**
	 * getTraceFilter
	 * 
	 * @return ITraceFilter
	 */
	public ITraceFilter getTraceFilter();

	/**
	 * getStartCycle
	 * 
	 * @return long
	 */
	public long getStartCycle();

	/**
	 * getEndCycle
	 * 
	 * @return long
	 */
	public long getEndCycle();

	/**
	 * getCyclesPerSecond
	 * 
	 * @return long
	 */
	public long getCyclesPerSecond();

	/**
	 * getSelectedElements
	 * 
	 * @return ITraceElement[]
	 */
	public ITraceElement[] getSelectedElements();

	/**
	 * setIPCVisible
	 * 
	 * @param visible
	 */
	public void setIPCVisible(boolean visible);

	/**
	 * getIPCVisible
	 * 
	 * @return boolean
	 */
	public boolean getIPCVisible();

	/**
	 * getVisibleRange
	 * 
	 * @return ITimeRangeSelection
	 */
	public ITimeRangeSelection getVisibleRange();

	/**
	 * setVisibleRange
	 * 
	 * @param range
	 */
	public void setVisibleRange(ITimeRangeSelection range);

	/**
	 * getSelectedRange
	 * 
	 * @return ITimeRangeSelection
	 */
	public ITimeRangeSelection getSelectedRange();

	/**
	 * setSelectedRange
	 * 
	 * @param range
	 */
	public void setSelectedRange(ITimeRangeSelection range);

}
