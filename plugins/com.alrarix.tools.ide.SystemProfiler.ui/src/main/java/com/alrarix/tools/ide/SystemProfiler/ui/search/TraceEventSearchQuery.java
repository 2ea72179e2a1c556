package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.ISystemProfilerUIPreferenceConstants;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

/**
 * Finds the events of a trace that meet a condition, inside a time range (null for the whole
 * trace). Each match becomes a TraceEventSearchFinding of the query's result, up to the
 * maximum number of search results set in the preferences.
 */
public class TraceEventSearchQuery implements ISearchQuery {

	ITraceEventProvider fEventProvider;
	ITraceEventCondition fCondition;
	ITimeRangeSelection fRange;
	IResource fResource;
	TraceEventSearchResult fResult;

	public TraceEventSearchQuery(ITraceEventProvider provider, ITraceEventCondition condition, ITimeRangeSelection range, IResource resource) {
		fEventProvider = provider;
		fCondition = condition;
		fRange = range;
		fResource = resource;
		fResult = new TraceEventSearchResult(this);
	}

	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		fResult.removeAllFindings();
		long startcycle = fEventProvider.getStartCycle();
		long endcycle = fEventProvider.getEndCycle();
		long index = 0;
		if (fRange != null) {
			startcycle = fRange.getStartCycle();
			endcycle = fRange.getEndCycle();
			// getEventByCycle may give an event past the start, so step back until the event is
			// at or before the start of the range
			TraceEvent ev = fEventProvider.getEventByCycle(startcycle);
			while (ev != null && ev.getCycle() > startcycle && ev.getIndex() > 0) {
				ev = fEventProvider.getEventByIndex(ev.getIndex() - 1);
			}
			index = (ev == null) ? 0 : ev.getIndex();
		}
		int maximum = SystemProfilerUIPlugin.getDefault().getPreferenceStore().getInt(ISystemProfilerUIPreferenceConstants.MAXIMUM_SEARCH_RESULTS);
		if (maximum <= 0) {
			maximum = ISystemProfilerUIPreferenceConstants.MAXIMUM_SEARCH_RESULTS_DEFAULT;
		}
		monitor.beginTask("Searching for Trace Events", IProgressMonitor.UNKNOWN);
		int count = 0;
		while (!monitor.isCanceled() && count < maximum) {
			TraceEvent ev = fEventProvider.getEventByIndex(index++);
			if (ev == null || ev.getCycle() > endcycle) {
				break;
			}
			if (ev.getCycle() >= startcycle && fCondition.select(fEventProvider, ev, null)) {
				fResult.addFinding(new TraceEventSearchFinding(ev, fResource));
				count++;
			}
			if (index % 1000 == 0) {
				monitor.worked(1);
			}
		}
		monitor.done();
		// tell the listeners the whole result set is complete
		fResult.fireChange(null);
		return Status.OK_STATUS;
	}

	/**
	 * "condition" - N Occurrences in file
	 */
	public String getLabel() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\"");
		buffer.append(fCondition.getConditionName());
		buffer.append("\" - ");
		buffer.append(fResult.getSearchFindingList().size());
		buffer.append(" Occurrences");
		if (fResource != null) {
			buffer.append(" in ");
			buffer.append(fResource.getName());
		}
		return buffer.toString();
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public ISearchResult getSearchResult() {
		return fResult;
	}
}
