/*
 * Keeps a selection over trace events as two anchors, resolved from cycle numbers through an
 * ITraceEventProvider and possibly set in either order. The start and end getters order the
 * anchors by cycle on each call, so start is never after end. setSelection resolves both cycles
 * and replaces the anchors only when a resolved cycle differs. It then notifies the registered
 * listeners with the previous range.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;

import java.util.ArrayList;

public class TimeRangeSelection
		implements ITimeRangeSelection {
	/**
	 * Anchors in the order they were set; both null means no selection, and setSelection always
	 * assigns them together.
	 */
	protected TraceEvent	firstEvent = null;
	protected TraceEvent	lastEvent = null;
	ITraceEventProvider eventProvider = null;
    
    /**
     * Raw list of IRangeSelectionListener, notified in add order; a listener added twice is called
     * twice.
     */
    private ArrayList listeners;

	/**
	 * The listener list is still empty here, so this initial selection notifies no one.
	 */
	public TimeRangeSelection(ITraceEventProvider eventProvider, long startcycle, long endcyle) {
		this(eventProvider);
		setSelection(startcycle, endcyle);
	}

	public TimeRangeSelection(ITraceEventProvider eventProvider) {
		this.eventProvider = eventProvider;
        listeners = new ArrayList(1);
	}

    public void addListener(IRangeSelectionListener listener){
        listeners.add(listener);
    }

    public void removeListener(IRangeSelectionListener listener){
        listeners.remove(listener);
    }

	public long getStartCycle() {
		if(firstEvent == null) {
			return -1;
		}
		// When both cycles are equal the last anchor's cycle is returned, which is the same value.
		if(firstEvent.cycle < lastEvent.cycle) {
			return firstEvent.cycle;
		} else {
			return lastEvent.cycle;
		}
	}

	public TraceEvent getStartEvent() {
		if(firstEvent == null) {
			return null;
		}
		if(firstEvent.cycle < lastEvent.cycle) {
			return firstEvent;
		} else {
			return lastEvent;
		}
	}
	
	public long getEndCycle() {
		if(firstEvent == null) {
			return -1;
		}
		if(firstEvent.cycle > lastEvent.cycle) {
			return firstEvent.cycle;
		} else {
			return lastEvent.cycle;
		}
	}

	public TraceEvent getEndEvent() {
		if(firstEvent == null) {
			return null;
		}
		if(firstEvent.cycle > lastEvent.cycle) {
			return firstEvent;
		} else {
			return lastEvent;
		}
	}
	
	public void setSelection(ITimeRangeSelection selection) {
		setSelection(selection.getStartCycle(), selection.getEndCycle());
	}

	public void setSelection(long firstCycle, long lastCycle) {
		// While profiling is on, entry and exit are recorded under a method id built from the
		// static name and parameter types below.
		if (ProfilingManager.getProfilingManager().isProfiling()) ProfilingManager.getProfilingManager().recordEntry(	this,	ProfilingManager.getMethodId(this, METHOD_NAME_setSelection, METHOD_PARAMETERS_setSelection) );
			
        TraceEvent oldStartEvent = getStartEvent();
        TraceEvent oldEndEvent = getEndEvent();
        
		TraceEvent newFirstEvent = eventProvider.getEventByCycle(firstCycle);
		TraceEvent newLastEvent = eventProvider.getEventByCycle(lastCycle);
		
        // Compares the resolved events' cycles, not the requested ones, so setting 100..200 twice
        // changes nothing and fires no event; the first call on an empty selection always updates.
        if((firstEvent == null) || (newFirstEvent.cycle != firstEvent.cycle) || (newLastEvent.cycle != lastEvent.cycle)){
	        firstEvent = newFirstEvent;
	        lastEvent = newLastEvent;
	        
            // listeners receive the previous selection range (-1 when there was none)
            for (int i = 0; i < listeners.size(); i++){
                ((IRangeSelectionListener)listeners.get(i)).selectionChanged(new RangeSelectionEvent(
                        oldStartEvent == null ? -1L : oldStartEvent.cycle,
                        oldEndEvent == null ? -1L : oldEndEvent.cycle));
            }
        }

		if (ProfilingManager.getProfilingManager().isProfiling()) ProfilingManager.getProfilingManager().recordExit(	this,	ProfilingManager.getMethodId(this, METHOD_NAME_setSelection, METHOD_PARAMETERS_setSelection) );
	}

	public void setFirstCycle(long firstCycle) {
		setSelection(firstCycle, firstCycle);
	}
	
	public void setLastCycle(long lastCycle) {
		// Reuses the current first anchor's cycle, so a selection must already exist.
		setSelection(firstEvent.cycle, lastCycle);
	}
	
	/**
	 * Clears both anchors without notifying listeners.
	 */
	public void reset() {
		firstEvent = null;
		lastEvent = null;
	}

	public boolean isSelection() {
		if((firstEvent == null) || (lastEvent == null)) {
			return false;
		}
		return true;
	}
	
	public boolean isRangeSelection() {
		if(!isSelection()) {
			return false;
		}
		if(firstEvent.cycle == lastEvent.cycle) {
			return false;
		}
		return true;
	}

	public long getMiddleCycle() {
		if(!isSelection()) {
			return -1L;
		}
		if(getStartCycle() == getEndCycle()) {
			return getStartCycle();
		}
		// Adding half the span to the start avoids summing two large cycles; e.g. 10..15 gives 10
		// + 5/2 = 12 with integer division.
		return getStartCycle() + (getEndCycle() - getStartCycle()) / 2L;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is picked only when the argument's
	 * static type is ITimeRangeSelection; only ordered start and end cycles are compared.
	 */
	public boolean equals(ITimeRangeSelection rangeSelection) {
		if((getStartCycle() == rangeSelection.getStartCycle()) && (getEndCycle() == rangeSelection.getEndCycle())) {
			return true;
		}
		return false;
	}
	
	private final static Class [] METHOD_PARAMETERS_setSelection={long.class, long.class};
	private final static String METHOD_NAME_setSelection = "setSelection";
	static Class cachedClass;
}
