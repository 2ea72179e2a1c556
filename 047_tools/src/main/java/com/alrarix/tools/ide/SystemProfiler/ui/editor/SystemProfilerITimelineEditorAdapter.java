/*
 * Exposes the active stack of a SystemProfilerEditor through the ITimelineEditor interface. Each
 * call re-reads the editor's active stack and its pane info, so answers follow whichever stack is
 * active at that moment. When there is no editor or no active stack, numeric getters return -1,
 * object getters return null and setters do nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

public class SystemProfilerITimelineEditorAdapter implements ITimelineEditor {
	SystemProfilerEditor fSPEditor;

	public SystemProfilerITimelineEditorAdapter(SystemProfilerEditor editor) {
		fSPEditor = editor;
	}

	/**
	 * getCyclesPerSecond
	 * 
	 * @return long
	 */
	public long getCyclesPerSecond() {
		// Callers should treat -1 as no data; the same guard and sentinel appear in getStartCycle
		// and getEndCycle.
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return -1;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getEventProvider()
				.getCyclesPerSecond();
	}

	/**
	 * getStartCycle
	 * 
	 * @return long
	 */
	public long getStartCycle() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return -1;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getEventProvider()
				.getStartCycle();
	}

	/**
	 * getEndCycle
	 * 
	 * @return long
	 */
	public long getEndCycle() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return -1;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getEventProvider()
				.getEndCycle();
	}

	/**
	 * getEventProvider
	 * 
	 * @return ITraceEventProvider
	 */
	public ITraceEventProvider getEventProvider() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return null;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getEventProvider();
	}

	/**
	 * getIPCVisible
	 * 
	 * @return boolean
	 */
	public boolean getIPCVisible() {
		// IPC visibility is not tracked here: the getter always reports false and setIPCVisible
		// ignores its argument.
		return false;
	}

	/**
	 * setIPCVisible
	 * 
	 * @param visible
	 */
	public void setIPCVisible(boolean visible) {

	}

	/**
	 * getSelectedElements
	 * 
	 * @return ITraceElement[]
	 */
	public ITraceElement[] getSelectedElements() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return null;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getElementsStates()
				.getSelectedElements();
	}

	/**
	 * getSelectedRange
	 * 
	 * @return ITimeRangeSelection
	 */
	public ITimeRangeSelection getSelectedRange() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return null;
		}

		return fSPEditor.getActiveStack().getPaneInfo()
				.getTimeRangeSelection();
	}

	/**
	 * setSelectedRange
	 * 
	 * @param range
	 */
	public void setSelectedRange(ITimeRangeSelection range) {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return;
		}
		// The pane's existing TimeRangeSelection is updated in place through setSelection rather
		// than replaced, so anyone holding that object sees the new range.
		TimeRangeSelection tr = fSPEditor
				.getActiveStack().getPaneInfo().getTimeRangeSelection();
		tr.setSelection(range);
	}

	/**
	 * getVisibleRange
	 * 
	 * @return ITimeRangeSelection
	 */
	public ITimeRangeSelection getVisibleRange() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return null;
		}
		// A new TimeRangeSelection is built on every call from the pane's start and end cycles,
		// with the event provider as its first argument. To change the visible span, use
		// setVisibleRange instead.
		TimeRangeSelection range = new TimeRangeSelection(getEventProvider(),
				fSPEditor.getActiveStack().getPaneInfo().getStartCycle(),
				fSPEditor.getActiveStack().getPaneInfo().getEndCycle());
		return range;
	}

	/**
	 * setVisibleRange
	 * 
	 * @param range
	 */
	public void setVisibleRange(ITimeRangeSelection range) {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return;
		}
		// Only the two cycle values are forwarded; for example, a range from 1000 to 5000 becomes
		// setCycles(1000, 5000).
		fSPEditor.getActiveStack().getPaneInfo().setCycles(
				range.getStartCycle(), range.getEndCycle());
	}

	/**
	 * getTraceFilter
	 * 
	 * @return ITraceFilter
	 */
	public ITraceFilter getTraceFilter() {
		if (fSPEditor == null || fSPEditor.getActiveStack() == null) {
			return null;
		}
		return fSPEditor.getActiveStack().getPaneInfo().getFilter();
	}

}
