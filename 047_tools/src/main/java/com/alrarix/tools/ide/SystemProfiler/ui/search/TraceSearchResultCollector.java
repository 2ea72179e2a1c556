/*
 * Gathers matching trace events into the workbench search result view for one search at a time.
 * aboutToStart opens a new search in the view using the label provider, operation and monitor set
 * beforehand. It resets the match counters and reads the match limit. accept then turns each event
 * into a marker on the resource and adds it to the view until the limit is reached. done reports
 * completion and clears the view and monitor, so setProgressMonitor and aboutToStart must run
 * again before the collector is reused.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import java.text.MessageFormat;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;

public class TraceSearchResultCollector {

	private static final String MATCH = "Match";
	private static final String MATCHES = "Match";
	private static final String DONE = "Search Complete";
	private static final String SEARCHING = "Searching for events";
	/**
	 * Used when the preference holds 0, which is what the preference store returns for a key with
	 * no stored value.
	 */
	private static final int DEFAULT_MAXIMUM_MATCHES = 1000;
	
	private IProgressMonitor fMonitor;
	private ISearchResultView fView;
	private IRunnableWithProgress fOperation;
	private ISearchOperationLabelProvider fLabelProvider;
	
	private int fMatchCount = 0;
	private int fMaximumMatches = 0;
	private int fPotentialMatchCount = 0;
	/**
	 * Time of the last sub task update in milliseconds; 0 forces the first update to happen.
	 */
	private long fLastUpdateTime;
	/**
	 * Single-element argument array reused for each MessageFormat call.
	 */
	private Integer[] fMessageFormatArgs = new Integer[1];
	

	public TraceSearchResultCollector()
	{
		super();
	}
	
	public void aboutToStart()
	{
		fView = SearchUI.getSearchResultView();
		fMatchCount = 0;
		fLastUpdateTime = 0;
		fPotentialMatchCount = 0;
		
		fMaximumMatches = 
			SystemProfilerUIPlugin.getDefault().
				getPreferenceStore().getInt("com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS");
		
		if(fMaximumMatches == 0)
			fMaximumMatches = DEFAULT_MAXIMUM_MATCHES;
		
		// Opens an editor on the marker of the first selected result entry; any failure to open it
		// is ignored.
		IAction gotoAction = new Action(){
			public void run() {
				ISearchResultView view = SearchUI.getSearchResultView();
				Object o =
					((IStructuredSelection)view.getSelection()).getFirstElement();
				if( o instanceof ISearchResultViewEntry)
				{
					ISearchResultViewEntry entry = (ISearchResultViewEntry)o;
					try
					{
						IDE.openEditor( 
								SystemProfilerUIPlugin.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getActivePage(),
									entry.getSelectedMarker(),
									true);
					}
					catch(Exception e)
					{
						
					}
				}
			}
		};
		
		// Matches are added in accept with the TraceEvent itself as their group-by key, so the
		// view's sorter and label provider can cast that key back to TraceEvent.
		IGroupByKeyComputer keyComputer = new IGroupByKeyComputer(){
			public Object computeGroupByKey(IMarker marker) {
				return marker;
			}
		};
		
		// With no search view available, matches are still counted but nothing is shown.
		if(fView != null)
			fView.searchStarted(null,
					fLabelProvider.getSingularLabel(),
					fLabelProvider.getPluralLabelPattern(),
					fLabelProvider.getImageDescriptor(),
					"com.alrarix.tools.ide.SystemProfiler.ui.search",
					new TraceSearchResultLabelProvider(),
					gotoAction,
					keyComputer,
					fOperation );
		// Requires setProgressMonitor to have been called first.
		if(!getProgressMonitor().isCanceled())
			getProgressMonitor().subTask(SEARCHING);
	}

	
	/**
	 * Returns -1 for a null resource or event without counting it, 0 once the limit is reached
	 * without creating a marker, and 1 after adding a match. Example with limit 1000: the call
	 * that makes the count 1000 returns 1; the next returns 0.
	 */
	public int accept(IResource resource, TraceEvent ev, ITraceEventProvider provider)
		throws CoreException {
		
		if(resource == null || ev == null)
			return -1;

		if(fMatchCount >= fMaximumMatches)
		{
			return 0;
		}
		// The marker records the event index and cycle as hex strings, for example index 255 is
		// stored as ff.
		IMarker marker = resource.createMarker("com.alrarix.tools.ide.SystemProfiler.ui.tracesearch");
		WeakHashMap attributes = new WeakHashMap( 4 ); 
		attributes.put("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex", 
				Long.toHexString(ev.event_index)
		);
		attributes.put("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle",
				Long.toHexString(ev.cycle));
		marker.setAttributes(attributes);
		// Built per match from the provider's event properties to produce the entry's description
		// from the event header.
		TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(provider.getEventPropertiesContainer());

		if(fView != null)
			fView.addMatch( nameInterpreter.getEventString(ev.header), ev, resource, marker );
		fMatchCount++;

		// Update the sub task label at most once per second
		if (!getProgressMonitor().isCanceled() && 
			(System.currentTimeMillis() - fLastUpdateTime) > 1000)
		{
			getProgressMonitor().subTask(getFormattedMatchesString(fMatchCount));
			fLastUpdateTime = System.currentTimeMillis();
		}
		return 1;
	}
	
	public void done()
	{ 
		// The task name is left untouched on cancel, so the cancelled state stays visible.
		if (!getProgressMonitor().isCanceled())
		{
			String matchesString = getFormattedMatchesString(fMatchCount);
			getProgressMonitor().setTaskName(
				MessageFormat.format(DONE,
									 new String[] {matchesString}));
		}
		
		if(fView != null)
		{
			if(fPotentialMatchCount > 0)
			{
				explainPotentialMatch(fPotentialMatchCount);
			}
			fView.searchFinished();
		}

		// Clearing these ends the search; any later accept or done needs a new monitor.
		fView = null;
		fMonitor = null;
	}
	
	private void explainPotentialMatch(int potentialMatchCount)
	{
		final Shell shell = fView.getSite().getShell();
		final String title;
		if(potentialMatchCount == 1)
			title = new String("Found potential match");
		else
			title = new String("Found potential " +
								potentialMatchCount +
								" matches" );
		// syncExec runs the dialog on the UI thread and blocks the calling search thread until it
		// closes.
		Display.getDefault().syncExec(
			new Runnable() {
				public void run() {
					MessageDialog.openInformation(shell,
												  title,
												  "Potential matches found");
				}
			});
	}
	
	public IProgressMonitor getProgressMonitor() {
		return fMonitor;
	}
	
	public void setProgressMonitor(IProgressMonitor pm) {
		fMonitor = pm;
	}

	public void setOperation(IRunnableWithProgress operation) {
		fOperation = operation;
	}

	public void setLabelProvider(ISearchOperationLabelProvider provider) {
		fLabelProvider = provider;
	}
	private String getFormattedMatchesString(int count)
	{
		// Returns the fixed MATCH text when exactly one match has been collected; otherwise the
		// count is placed in the argument array for formatting.
		if (fMatchCount == 1)
			return MATCH;

		fMessageFormatArgs[0] = new Integer(count);
		return MessageFormat.format(MATCHES,fMessageFormatArgs);
	}
	
}
