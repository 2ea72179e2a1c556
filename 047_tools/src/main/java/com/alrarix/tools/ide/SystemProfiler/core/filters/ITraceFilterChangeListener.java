/*
 * Receives filter change callbacks; the int argument carries element and event bits, which may be
 * combined.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

public interface ITraceFilterChangeListener {

	public static final int FILTER_CHANGE_ELEMENT = (1 << 0);
	public static final int FILTER_CHANGE_EVENT = (1 << 1);
	
	
	void filterChange(Object filterAdded, int filterChangeType);
	
}
