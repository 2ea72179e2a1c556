package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.search.ui.ISearchResultViewEntry;

/**
 * Sorts search result view entries by the event index of the TraceEvent
 * used as their group-by key.
 */
public class SortByEventNumber extends ViewerSorter {
	
	private ISearchResultViewEntry entry;
	private TraceEvent ev1;
	private TraceEvent ev2;

	/**
	 * Orders entries by ascending event_index. A null key or one that isn't a TraceEvent falls
	 * through to 0, so such entries compare equal to everything.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		try
		{
			entry = (ISearchResultViewEntry)e1;
			ev1 = (TraceEvent)entry.getGroupByKey();
			entry = (ISearchResultViewEntry)e2;
			ev2 = (TraceEvent)entry.getGroupByKey();
			
			if (ev1.event_index < ev2.event_index)
				return -1;
			else if(ev1.event_index > ev2.event_index)
				return 1;
		}
		catch(Exception e)
		{
			// Entries without a TraceEvent as their group-by key are treated as equal.
		}
		
		
		return 0;
	}

}
