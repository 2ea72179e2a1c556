/*
 * Declares read access to a session's collected memory-analysis data, grouped into trace, error,
 * band, bins and usage events. Every query except getSession takes a raw Map env. For each group
 * the interface gives an event count, one or two maximum values and an IMemoryEventIterator over
 * the events. Traces and errors also have statistics objects, and there are two backtrace
 * statistics queries.
 */
package com.alrarix.tools.ide.mat.core.model;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;

import java.util.Map;

/**
 * Interface to get the data collected by memory analysis
 */
public interface IMData {

	public IMSession getSession();
	
	public long getTraceEventsCount(Map env);
	
	public int getTraceMaxAllocated(Map env);
	
	public int getTraceMaxFreed(Map env);
	
	public IMemoryEventIterator getTraceEvents(Map env);
	
	public ITraceStatistics getTraceStatistics(Map env);
	
	/**
	 * Unlike the other event counts, which are long, the error count is an int.
	 */
	public int getErrorEventsCount(Map env);
	
	public IMemoryEventIterator getErrorEvents(Map env);
	
	public IErrorStatistics getErrorStatistics(Map env);
	
	public long getBandEventsCount(Map env);
	
	public int getBandMaxUsed(Map env);
	
	public int getBandMaxFreed(Map env);

	public IMemoryEventIterator getBandEvents(Map env);
	
	public long getBinsEventsCount(Map env);
	
	public IMemoryEventIterator getBinsEvents(Map env);
	
	public int getBinsMaxAllocated(Map env);
	
	public long getUsageEventsCount(Map env);
	
	public int getUsageMaxFreed(Map env);
	
	public int getUsageMaxUsed(Map env);

	public IMemoryEventIterator getUsageEvents(Map env);
	
	public IBacktraceStatistics getBacktraceStatistics(Map env);
	
	public IBacktraceStatistics getOutstandingTraceBacktraceStatistics(
			Map env);
}
