package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;

public class TraceFilter implements ITraceFilter {

	/*
	 * Change listeners are notified of changes to the filters (after the fact)
	 * They will have to requery the filter to get the new states.
	 */
	ArrayList fListeners = new ArrayList(0);

	public TraceFilter() {
		super();
	}
	
	public void addFilterChangeListener(ITraceFilterChangeListener listener) {
		fListeners.remove(listener);
		fListeners.add(listener);
	}

	public void removeFilterChangeListener(ITraceFilterChangeListener listener) {
		fListeners.remove(listener);
	}

	/*
	 * By default every element is selected.
	 */
	public boolean select(ITraceElement element) {
		return true;
	}


	/*
	 * By default every event is selected.
	 */
	public boolean select(TraceEvent event) {
		return true;
	}


	/*
	 * An event is selected if both its owner (when present) and the event itself are selected.
	 */
	public boolean selectFullEvent(TraceEvent event) {
		ITraceElement element = event.getOwner();
		return (element == null || select(element)) && select(event);
	}

	/**
	 * A subclass can notify the listeners of a change in the underlying filter.
	 */
	protected void notifyListeners(Object o, int filterChangeType) {
		Object[] listeners = fListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			ITraceFilterChangeListener l = (ITraceFilterChangeListener) listeners[i];
			l.filterChange(o, filterChangeType);
		}	
	}
}
