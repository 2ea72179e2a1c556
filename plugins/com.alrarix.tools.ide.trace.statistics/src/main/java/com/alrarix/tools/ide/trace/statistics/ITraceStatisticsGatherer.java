/*
 * Declares three entry points that gather statistics from a trace event provider, over the whole
 * trace or a cycle range, each reporting progress through a monitor.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITraceStatisticsGatherer {
	public void gatherStatistics(ITraceEventProvider prov, IProgressMonitor monitor);
	public void gatherStatistics(ITraceEventProvider prov, long startCycle, long endCycle, IProgressMonitor monitor);
	/**
	 * The element filter further limits which trace elements are counted.
	 */
	public void gatherStatistics(ITraceEventProvider prov, long startcycle, long endcycle, ITraceElementFilter elementfilter, IProgressMonitor monitor);

}
