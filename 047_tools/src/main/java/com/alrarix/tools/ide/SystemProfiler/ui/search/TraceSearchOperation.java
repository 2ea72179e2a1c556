/*
 * Runs a trace event search as a workspace operation and supplies the title pattern and icon the
 * search result view shows for it. execute first registers itself with the collector as operation
 * and label provider and hands over the monitor, then calls aboutToStart, which reads both. It
 * then walks events by index from the start of the optional time range, passing those that satisfy
 * the condition to the collector. The walk stops when events run out, the end cycle is passed, the
 * user cancels, or the collector reports it is full.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.utils.TimeFmt;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class TraceSearchOperation extends WorkspaceModifyOperation implements ISearchOperationLabelProvider{

	IResource fResource;
	ITraceEventProvider fEventProvider;
	ITimeRangeSelection fRange;
	ITraceEventCondition fCondition;
	TraceSearchResultCollector fCollector;
	String fOperationTitle;
	/**
	 * Set once the collector's accept returns 0, meaning its match limit is reached; it ends the
	 * loop in execute.
	 */
	boolean fMaxedOut;
	
	public TraceSearchOperation(IResource resource,
								ITraceEventProvider provider,
								ITraceEventCondition condition,
								TraceSearchResultCollector collector,
								ITimeRangeSelection range,
								String operationTitle)
	{
		fResource = resource;
		fEventProvider = provider;
		fCondition = condition;
		fCollector = collector;
		fRange = range;
		fOperationTitle = operationTitle;
	}
	
	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		long index, endcycle, startcycle;
		int acceptcount;
		index = 0;
		// Open bounds, so with no range every event from index 0 to the last is examined.
		endcycle = Long.MAX_VALUE;
		startcycle = Long.MIN_VALUE;
		acceptcount = 0;

		// These setters must run before aboutToStart, because aboutToStart reads the label
		// provider and the progress monitor.
		fCollector.setOperation(this);
		fCollector.setLabelProvider(this);
		fCollector.setProgressMonitor(monitor);
		fCollector.aboutToStart();
		
		
		
		if(fRange != null)
		{
			// Step back to the first event at or before the start of the range
			TraceEvent ev;
			// Steps back from the event found for the start cycle until one at or before that
			// cycle is found. Example: start cycle 500, the lookup gives event 10 at cycle 520, so
			// index becomes 9; event 9 is at cycle 480 and the loop stops there.
			for(ev = fEventProvider.getEventByCycle(fRange.getStartCycle());
				ev != null && ev.cycle > fRange.getStartCycle();
				ev = fEventProvider.getEventByIndex( index ) )
			{
				index = ev.event_index -1;
			}
			// A null event means the walk ran past the first event, so the search starts at index
			// 0.
			index = ev == null ? 0 : ev.event_index;

			endcycle = fRange.getEndCycle();
			startcycle = fRange.getStartCycle();
		}
		StringBuffer buffer = new StringBuffer();
		monitor.beginTask("Searching for Trace Events", IProgressMonitor.UNKNOWN);
		fMaxedOut = false;
		while(!monitor.isCanceled() && !fMaxedOut)
		{
			TraceEvent ev = fEventProvider.getEventByIndex(index++);
			if(ev == null || ev.cycle > endcycle)
				break;
			
			// The step-back can include events before the range start; this check keeps them out
			// of the results.
			if(startcycle <= ev.cycle && fCondition.select(fEventProvider, ev, null))
			{
				acceptcount++;
				// Only a 0 return stops the search; -1 for a null resource or event does not.
				if( fCollector.accept(fResource, ev, fEventProvider) == 0)
					fMaxedOut = true;
			}
			
			// index has already been advanced, so the progress text updates whenever the next
			// index is a multiple of 1000, counted from the start of the trace rather than the
			// range.
			if(index % 1000 == 0)
			{
				buffer.setLength(0);
				buffer.append("Searching ");
				buffer.append(TimeFmt.toString(TraceUtil.cycle2ns(ev.cycle, fEventProvider), 6));
				buffer.append (" of ");
				buffer.append(TimeFmt.toString(TraceUtil.cycle2ns(endcycle, fEventProvider), 6));
				buffer.append(" ");
				buffer.append(acceptcount);
				buffer.append(" matches found");
				monitor.subTask(buffer.toString());
				monitor.worked(1);
			}
		}		
		// Reached on every exit from the loop, including cancel, so the view is always told the
		// search finished.
		fCollector.done();
		monitor.done();
	}

	public String getPluralLabelPattern() {
		StringBuffer buffer = new StringBuffer();
		if(fOperationTitle != null)
		{
			buffer.append("\"");
			// Literal text is quoted so that braces or apostrophes in the title are not read as
			// MessageFormat syntax; {0} is left for the view to fill with the match count.
			buffer.append(quotePattern(fOperationTitle));
			buffer.append("\" - {0} Occurrences");
			try
			{
				buffer.append(" in ");
				buffer.append(quotePattern(fResource.getName()));
			}
			catch(Exception e) {}
		}else{
			buffer.append("Trace Event Search Results - {0} Occurences");
		}
		return buffer.toString();
	}
	
	public String getSingularLabel() {
		return null;
	}

	/**
	 * Example: it's becomes 'it''s'. Null and empty strings are returned unchanged.
	 */
	private static String quotePattern(String s) {
		if(s == null || s.length() == 0)
			return s;
		return "'" + s.replace("'", "''") + "'";
	}

	public ImageDescriptor getImageDescriptor() {
		return SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("SEARCH_IMAGE");
	}

}
