/*
 * Declares a registry of profiler filters: lookup by name or ID, a list of all filters, adding and
 * removing, and listeners told of each addition or removal.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import java.util.List;

public interface ISystemProfilerFilterManager {

	/* SystemProfilerFilterManagerListener */
	public interface ISystemProfilerFilterManagerListener {
		void filterAdded(ISystemProfilerFilter filter);
		void filterRemoved(ISystemProfilerFilter filter);
	}
	
	void addListener(ISystemProfilerFilterManagerListener listener);
	void removeListener(ISystemProfilerFilterManagerListener listener);

	ISystemProfilerFilter getFilterByName(String filterName);
	ISystemProfilerFilter getFilterByID(String filterID);
	List getAllFilters();
	
	void addSystemProfilerFilter(ISystemProfilerFilter filter);
	void removeSystemProfilerFilter(ISystemProfilerFilter filter);

}
