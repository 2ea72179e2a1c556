package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;

/**
 * Labels the findings of a trace search with the columns of the trace event table; a finding is
 * shown through its first event.
 */
public class TraceEventSearchFindingLabelProvider extends TraceEventLabelProvider {

	public TraceEventSearchFindingLabelProvider(int[] columns) {
		super(columns);
	}
}
