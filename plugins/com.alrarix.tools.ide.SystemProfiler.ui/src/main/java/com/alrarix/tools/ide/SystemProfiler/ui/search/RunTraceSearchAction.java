/*
 * Runs a trace-event search as a background query and shows its results in the workbench search
 * view. The action holds a condition, an event provider and a time range; the range defaults to
 * the provider's whole span, from its start cycle to its end cycle. On run it adapts the provider
 * to a resource, wraps all four in a TraceEventSearchQuery, brings up the result view and starts
 * the query.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;

public class RunTraceSearchAction extends Action {

	ITraceEventProvider fEventProvider;

	ITraceEventCondition fCondition;

	ITimeRangeSelection fRange;

	/**
	 * Holds the IResource class object, looked up on the first run and then shared by every
	 * instance of the action.
	 */
	static Class resourceClass;

	public RunTraceSearchAction(ITraceEventCondition condition, ITraceEventProvider provider) {
		// The default range is built from the provider's own start and end cycles, so the search
		// covers the provider's entire trace.
		this(condition, provider, new TimeRangeSelection(provider, provider.getStartCycle(), provider.getEndCycle()));
	}

	public RunTraceSearchAction(ITraceEventCondition condition, ITraceEventProvider provider, ITimeRangeSelection range) {
		fCondition = condition;
		fEventProvider = provider;
		fRange = range;
	}

	public void run() {
		Class resourceClassObj = resourceClass;
		if (resourceClassObj == null) {
			try {
				resourceClassObj = Class.forName(IResource.class.getName());				
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = resourceClassObj;
		}
		// The resource is asked of the provider through its adapter and passed into the query as
		// is.
		IResource resource = (IResource) fEventProvider.getAdapter(resourceClassObj);
		ISearchQuery traceQuery = new TraceEventSearchQuery(fEventProvider, fCondition, fRange, resource);

		// The result view is activated before the query is started, so that the results appear in
		// it while the query runs in the background.
		NewSearchUI.activateSearchResultView();
		NewSearchUI.runQueryInBackground(traceQuery);
	}

}
