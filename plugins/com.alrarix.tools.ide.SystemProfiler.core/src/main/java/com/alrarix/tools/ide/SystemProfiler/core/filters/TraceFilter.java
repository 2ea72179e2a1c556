/*
 * A pass-through filter that selects every element, event and class/code pair, and keeps the
 * listener list that notifyListeners walks.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;

public class TraceFilter implements ITraceFilter {
	ArrayList fListeners = new ArrayList(0);
	public TraceFilter() {}
	public void addFilterChangeListener(ITraceFilterChangeListener listener) {
		// Removing first means each listener is in the list at most once; adding it again moves it
		// to the end.
		fListeners.remove(listener);
		fListeners.add(listener);
	}
	public void removeFilterChangeListener(ITraceFilterChangeListener listener) {
		fListeners.remove(listener);
	}
	public boolean select(ITraceElement element) {
		return true;
	}
	public boolean select(TraceEvent event) {
		return true;
	}
	public boolean select(int classId, int CodeId) {
		return true;
	}
	public boolean selectFullEvent( TraceEvent event ) {
		ITraceElement owner = event.getOwner();
		// An event whose owner element is rejected is rejected; an event with no owner is judged
		// only by select(event).
		if( owner != null && !select( owner ) ) return false;
		if( !select( event ) ) return false;
		return true;
	}
	
	protected void notifyListeners(Object what, int mask) {
		// Looping over a snapshot array means listeners added or removed during a callback do not
		// change this loop.
		Object o[] = fListeners.toArray();
		for (int i = 0; i < o.length; i++) {
			((ITraceFilterChangeListener) o[i]).filterChange(this, what,mask);
		}
	}

	/**
	 * Returns the filter's data.
	 * 
	 * @param key the scope of the data that is to be retrieved.
	 * @return the filter data held by this filter.
	 */
	public Object[] getFilterData(String key) {
		// Null means this filter holds no data.
		return null;
	}
}
