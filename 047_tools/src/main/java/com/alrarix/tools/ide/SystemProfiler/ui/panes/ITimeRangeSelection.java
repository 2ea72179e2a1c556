package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * 
 * This interface gives access to the information for a time range selection
 * begin and end marker.
 * <P>
 * If StartCycle <= EndCycle
 * <ul>
 * <li>StartMarker position == m_StartCycle</li>
 * <li>EndMarker position == m_EndCycle</li>
 * </ul>
 * <P>
 * If StartCycle > EndCycle
 * <ul>
 * <li>StartMarker position == m_EndCycle</li>
 * <li>EndMarker position == m_StartCycle</li>
 * </ul>
 */
public interface ITimeRangeSelection {

	/**
	 * Returns the current selection start cycle.
	 */
	public long getStartCycle();

	/**
	 * Pairs with getStartCycle, which may be later than getEndCycle as described above.
	 */
	public TraceEvent getStartEvent();

	/**
	 * Returns the current selection end cycle.
	 */
	public long getEndCycle();

	/**
	 * Pairs with getEndCycle, which may be earlier than getStartCycle.
	 */
	public TraceEvent getEndEvent();

	/**
	 * Returns the middle position of the selection.
	 */
	public long getMiddleCycle();

	/**
	 * Sets the time range to match the values from starting cycle to end cycle.
	 * 
	 * @param startCycle
	 *            Start cycle.
	 * @param endCycle
	 *            End cycle.
	 */
	public void setSelection(long startCycle, long endCycle);

	/**
	 * Sets the first cycle in the selection.
	 * 
	 * @param cycle
	 *            The start cycle.
	 */
	public void setFirstCycle(long cycle);

	/**
	 * Sets the last cycle in the selection.
	 * 
	 * @param cycle
	 *            The end cycle.
	 */
	public void setLastCycle(long cycle);

	/**
	 * Clears the current selection.
	 */
	public void reset();

	/**
	 * Returns true if the selection is valid. An invalid selection is when the
	 * selection does not be displayed on the user interface.
	 */
	public boolean isSelection();

	/**
	 * Returns true if the end position is not the same as the start position.
	 */
	public boolean isRangeSelection();
}
