/*
 * Shows the memory trace events of the current element, either as a flat table or as a tree
 * grouped by one column. Each load reads the filter maps of a DataFeed. getCount and getIterator
 * run a grouped SQL query when groupByColumn is set, and otherwise ask the element for its trace
 * events. The toolbar and menu actions build new filter maps and pass them to updateFromFilter.
 * Editor synchronisation instead fills localFeed from the editor's page filter and selection
 * through updateEditorFilters. The tracingEnabled flag is read back on reload, flipped by the
 * tracing action and shown in that action's label and icon.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.core.model.MData;
import com.alrarix.tools.ide.mat.internal.ui.MatEditorUtility;
import com.alrarix.tools.ide.mat.internal.ui.components.MemTracesComposite;
import com.alrarix.tools.ide.mat.internal.ui.components.MemoryEventInput;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterDialog;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditor;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATSelection;
import com.alrarix.tools.ide.mat.internal.ui.preferences.MemoryTracesViewPreferencePage;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MemoryTracesView extends AbstractMatView  {
	protected Action syncWithEditorAction, findMatching;
	private MemTracesComposite comp;
	protected Action enableTracing;
	protected Action dumpSnapshots;
	/**
	 * Cached tracing state of the session; reload refreshes it from the collection options and the
	 * tracing action flips it.
	 */
	protected boolean tracingEnabled;
	
	private Action groupByNone;
	private Action groupBySize;
	private Action groupByThread;
	private Action groupByBand;
	private Action groupByBackTrace;

	private GroupAction groupByKind;

	private GroupAction groupByDll;

	private GroupAction groupByFile;
	private Action clearTraces;

	private GroupAction groupByPointer;
	
	/**
	 * Last selection applied by updateEditorFilters, so that an identical selection can be skipped
	 * without reloading.
	 */
	private ISelection oldSelection;

	/**
	 * When grouping is active, the element's internal filter is merged into the given filter and
	 * the count comes from the SQL collector per group. If that query throws, the stack trace is
	 * printed and the ungrouped trace count is returned.
	 */
	protected long getCount(IMElement melement, Map filter) {
		if (melement == null) {
			return 0;
		}
		if (groupByColumn != null) {
			Map atts=((MData)melement).addInternalFilter(filter);
			try {
				return ((SQLDataCollector)melement.getSession().getDataCollection().getDataCollector()).getMemoryGroupTracesCount(atts, groupByColumn);
			} catch (DataCollectionException e) {
				e.printStackTrace();
			}
		}
		return melement.getTraceEventsCount(filter);
	}

	/**
	 * Mirrors getCount for the event stream. Grouped rows come from the SQL collector, and if that
	 * fails the element's ungrouped trace iterator is returned. A null element yields a null
	 * iterator.
	 */
	protected IMemoryEventIterator getIterator(IMElement melement, Map filter) {
		if (melement == null) {
			return null;
		}
		if (groupByColumn != null) {
			Map atts=((MData)melement).addInternalFilter(filter);
			try {
				return ((SQLDataCollector)melement.getSession().getDataCollection().getDataCollector()).getMemoryGroupTraces(atts, groupByColumn);
			} catch (DataCollectionException e) {
				e.printStackTrace();
			}
		}
		return melement.getTraceEvents(filter);
	}
	
	
	@Override
	protected Composite createViewerComposite(Composite composite) {
		comp=new MemTracesComposite(composite,null) {
			@Override
			protected void doSort(String sortProperty, int dir) {
				// A null sort property is ignored; otherwise the sort is stored in fSortFilter and
				// the data feed is reloaded.
				if(sortProperty!=null) { 
					updateSortFilter(sortProperty, dir, fSortFilter);
					reload(getDataFeed());			
				}
			}			
		};
		// Runs after comp is assigned, because all three calls work on the composite.
		updateLabelProviderFromPreferences();
		updateColumnsFromPreferences(getPreferenceStore().getString("traces.columns"));	
		updateViewerControl();
		return comp;
	}
	
	@Override
	protected void makeActions() {
		super.makeActions();
		autoRefreshJob.setName("Refreshing Memory Events...");
		// Turning synchronisation off moves the editor-derived zoom filter into the global filter,
		// so the view keeps showing the same events. Turning it on leaves both maps as they are
		// for updateFromEditor to replace.
		syncWithEditorAction = new Action("Synchronize with Editor",IAction.AS_RADIO_BUTTON) {
			public void run(){
				if (syncedWithEditor) {
					localFeed.fGlobalFilter.putAll(localFeed.fZoomFilter);
					localFeed.fZoomFilter.clear();
				}
				syncedWithEditor=!syncedWithEditor;
				syncWithEditorAction.setChecked(syncedWithEditor);
				updateActionEnablement();
				updateFromEditor(null);
			};
		};
		syncWithEditorAction.setToolTipText("Synchronize with Selection and Filters in the active Editor");
		syncWithEditorAction.setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/clcl16/selectedtime.gif"));
		syncWithEditorAction.setChecked(syncedWithEditor);
		filterAction = new Action() {
			public void run() {
				// Opens the dialog on the current global filter. Only OK applies the returned
				// values, and they are applied without editor sync.
				MatFilterDialog filter = new MatFilterDialog(getSite().getShell(),
						"Memory Events Filter",getDataFeed().fGlobalFilter,getMElement(),true);
				boolean fullPath=MATUIPlugin.getDefault().getPreferenceStore().getBoolean("traces.showFullPath");
				filter.setFullPath(fullPath);
				if (filter.open()==Window.OK) {
					Map values = filter.getValues();
					updateFromFilter(values,false);
				}				
			}
		};
		filterAction.setText("Filter...");
		filterAction.setToolTipText("Open Filter Dialog");
		filterAction.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/filter.gif"));
		findMatching = new Action("Find matching event") {
			@Override
			public void run() {
				runFindMatchingEvent();
			}
		};
		enableTracing=new Action("Enable Tracing") {
			@Override
			public void run() {
				tracingEnabled=!tracingEnabled;
				updateActionEnablement();
				toggleTracing();
			}
		};
		dumpSnapshots=new Action("Dump Snapshots") {
			@Override
			public void run() {
				// Runs off the UI thread. Cancellation is only checked before the dump starts.
				// Failures are printed and reported as an error status.
				new Job("Dump snapshots") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							IDataCollection dc = getMElement().getSession().getDataCollection();
							dc.getDataCollectionControls().dumpSnapshots();
						} catch (Exception e) {
							e.printStackTrace();
							return new Status(IStatus.ERROR, MATUIPlugin.getDefault().getBundle().getSymbolicName(), "Error dumping snapshots", e);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		};
		dumpSnapshots.setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/snapshots.gif"));
		// Hides the events shown so far by starting the filter after the last loaded id. Timestamp
		// bounds are dropped so that the id bound alone sets the start. For example, a lastId of
		// 500 becomes from.event_id 501. A lastId of 0 does nothing.
		clearTraces=new Action("Remove Events") {
			@Override
			public void run() {
				int lastId=((MemoryEventInput)comp.getInput()).getLastId();
				if (lastId!=0) {
					Map filter = new LinkedHashMap(getDataFeed().fGlobalFilter);
					filter.remove("from.event_timestamp");
					filter.remove("to.event_timestamp");
					filter.put("from.event_id", lastId+1);
					updateFromFilter(filter,false);					
				}
			}
		};
		clearTraces.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/removeall.gif"));

		// The second argument is the database column to group by; null means the ungrouped table.
		groupByNone=new GroupAction("None",null);
		groupBySize=new GroupAction("Size","trace_requested_size");
		groupByPointer=new GroupAction("Pointer","event_pointer");
		groupByThread=new GroupAction("Thread","event_tid");
		groupByBand=new GroupAction("Band Size","trace_allocated_size");
		groupByBackTrace=new GroupAction("Backtrace","event_backtrace_set_id");
		groupByKind=new GroupAction("Kind","trace_kind");
		groupByDll=new GroupAction("Binary","backtrace_dllname");
		groupByFile=new GroupAction("File","backtrace_filename");
	}
	
	/**
	 * Goes through the action so that filter merging, enablement and the editor refresh happen
	 * exactly as on a user click.
	 */
	public void setSyncWithEditor(boolean sync) {
		if (syncedWithEditor!=sync) {
			syncWithEditorAction.run();
		}
	}
	
	@Override
	protected void fillGroupByMenu(MenuManager menu) {
		menu.add(groupByNone);
		menu.add(groupByKind);
		menu.add(groupBySize);
		menu.add(groupByBand);
		menu.add(groupByPointer);
		menu.add(groupByBackTrace);
		menu.add(groupByThread);
	}

	@Override
	protected void createShowOnlyMenuActions(MenuManager menu) {
		// Sync state captured when the menu is built; the actions below pass this captured value,
		// while "Matching with Event" reads the field at run time.
		final boolean temp=syncedWithEditor;
		Action filterMatchWithEventAction = new Action("Matching with Event") {
			@Override
			public void run() {
				IMemoryTraceEvent event = (IMemoryTraceEvent)getSelected(true);
				// Only events with a positive matching id get the two-id filter; other selections
				// do nothing.
				if (event.getMatchingEventID() > 0) {
					Map filter=createFilterForMatched(event);
					updateFromFilter(filter, syncedWithEditor);
				}
			}
		};
		menu.add(filterMatchWithEventAction);

		menu.add(new Action("From Event") {
			@Override
			public void run() {
				// Starts from a copy of the local global filter and drops both timestamp bounds,
				// so the selected event's id becomes the lower bound.
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				filter.remove("from.event_timestamp");
				filter.remove("to.event_timestamp");
				IMemoryEvent event = getSelected(true);
				filter.put("from.event_id", event.getEventID());
				updateFromFilter(filter, temp);
			}
		});
		menu.add(new Action("Up to Event") {
			@Override
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				filter.remove("from.event_timestamp");
				filter.remove("to.event_timestamp");
				IMemoryEvent event=getSelected(false);
				filter.put("to.event_id", event.getEventID());
				updateFromFilter(filter, temp);
			}
		});
		menu.add(new Action("Same pointer") {
			@Override
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				IMemoryTraceEvent event = (IMemoryTraceEvent)getSelected(false);
				filter.put("event_pointer", event.getEventLocator().getPointer().longValue());
				updateFromFilter(filter, temp);
			}
		});

		menu.add(new Action("Same size") {
			@Override
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				IMemoryTraceEvent event=(IMemoryTraceEvent)getSelected(false);
				// Removes the allocated-size key so that only the requested-size criterion
				// applies; "Same band" does the reverse.
				filter.remove("trace_allocated_size");
				filter.put("trace_requested_size", event.getRequestedSize());
				updateFromFilter(filter, temp);
			}
		});
		menu.add(new Action("Same band") {
			@Override
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				IMemoryTraceEvent event=(IMemoryTraceEvent)getSelected(false);
				filter.remove("trace_requested_size");
				filter.put("trace_allocated_size", event.getAllocatedSize());
				updateFromFilter(filter, temp);
			}
		});
		menu.add(new Action("Same backtrace") {
			@Override
			public void run() {
				Map filter = new LinkedHashMap(localFeed.fGlobalFilter);
				IMemoryTraceEvent event=(IMemoryTraceEvent)getSelected(false);
				filter.put("event_backtrace_set_id", event.getEventLocator().getBacktraceId());
				updateFromFilter(filter, temp);
			}
		});
		menu.add(new Action("Show All (Reset filter)") {
			@Override
			public void run() {
				// An empty map clears every filter, and synchronisation is turned off.
				Map filter = new LinkedHashMap();
				updateFromFilter(filter,false);
			}
		});
	}

	/**
	 * tracingEnabled has already been flipped by the caller, so the job sends the new state. On
	 * any Throwable, the flag is flipped back and an error dialog is shown on the UI thread. The
	 * job returns OK status in both cases, so failures are reported only through the dialog.
	 */
	protected void toggleTracing() {
		new Job("Toggle tracing") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (tracingEnabled) {
						getMElement().getSession().getDataCollection().getDataCollectionControls().enableTracing(true);						
					} else {
						getMElement().getSession().getDataCollection().getDataCollectionControls().enableTracing(false);						
					}
				} catch (Throwable e) {
					getSite().getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							tracingEnabled=!tracingEnabled;
							updateActionEnablement();
							MessageDialog.openError(getSite().getShell(), "Error enabling traces", e.getMessage());
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();		
	};
	
	
	/**
	 * Before the normal reload, reads the actual tracing state when the session is active. If that
	 * read fails, the error is logged and the previous flag value is kept.
	 */
	protected void reload(DataFeed feed) {
		if ((getMElement()!=null) && (getMElement().getSession().isActive())) {
			IDataCollection dataCollection = getMElement().getSession().getDataCollection();
			try {
				tracingEnabled = dataCollection.getDataCollectionOptions().isTracingEnabled();
			} catch (DataCollectionException e) {
				MATUIPlugin.getDefault().log(e);
			}
		}
		super.reload(feed);
	}

	@Override
	protected void updateActionEnablement() {
		// The filter dialog is disabled while synchronised, because the editor's filters replace
		// the local ones.
		if (syncedWithEditor) {			
			filterAction.setEnabled(false);
			filterAction.setToolTipText("Active Editor filter is used when synchronized with editor");
		} else {
			filterAction.setEnabled(true);
			filterAction.setToolTipText("Open Filter Dialog");			
		}
		// The label and icon offer the opposite of the current state: start when paused, pause
		// when tracing.
		if (!tracingEnabled) {
			enableTracing.setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/play_blue.gif"));
			enableTracing.setText("Start memory tracing");
		} else {
			enableTracing.setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/pause_blue.png"));
			enableTracing.setText("Pause memory tracing");
		}
		boolean isRunning = isRunning();
		// Removing events edits the local filter, so it needs a running session and no editor
		// sync.
		clearTraces.setEnabled(isRunning && !syncedWithEditor);		
		dumpSnapshots.setEnabled(isRunning);
		enableTracing.setEnabled(isRunning);
		super.updateActionEnablement();
	}
	
	public ISelectionProvider getSelectionProvider() {
		return comp;
	}

	protected void hookDoubleClickAction() {
		comp.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				showSource();
			}
		});
	}		
		
	protected void fillLocalPullDown(IMenuManager manager) {
		manager.add(filterAction);
		manager.add(syncWithEditorAction);
		super.fillLocalPullDown(manager);
	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(filterAction);
		manager.add(findMatching);
		super.fillContextMenu(manager);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(clearTraces);
		manager.add(enableTracing);
		manager.add(filterAction);
		manager.add(syncWithEditorAction);
		super.fillLocalToolBar(manager);
	}
	
	/**
	 * First searches the current scope for the event whose id is the selection's matching id. If
	 * that fails and the user agrees, a new feed restricted to the two ids is searched. When that
	 * search succeeds, the feed is loaded and the match is selected once the load job finishes.
	 * The selection runs through asyncExec because job listeners run off the UI thread.
	 */
	protected void runFindMatchingEvent() {
		IMemoryTraceEvent event = (IMemoryTraceEvent)getSelected(true);
		if (event == null) {
			return ;
		}
		if (!event.isMatched()) {
			MessageDialog.openInformation(getShell(), "Info", "This event does not have matching allocation/deallocation");
			return;
		}			
		IMemoryTraceEvent res = findMatchingEvent(event,getDataFeed());
		if (res == null) {
			boolean extend = MessageDialog.openQuestion(getShell(), "Question",
					"Cannot find matching allocation/deallocation in the selected scope. Do you want to extends the scope? (It would change current filter to 'Matching with Event')");
			if (extend) {					
				DataFeed feed = new DataFeed();
				feed.fGlobalFilter = createFilterForMatched(event);;
				IMemoryTraceEvent matched = findMatchingEvent(event,feed);
				if (matched != null) {
					Job job = loadTracesJob(feed);
					job.addJobChangeListener(new JobChangeAdapter() {
						public void done(IJobChangeEvent event) {
							getControl().getDisplay().asyncExec(new Runnable() {
								public void run() {
									getSelectionProvider().setSelection(new StructuredSelection(matched));
								}
							});
						};
					});
					job.schedule();		
				} else {
					MessageDialog.openInformation(getShell(), "Info", "Cannot find matching allocation/deallocation");
				}
			}
		} else {
			getSelectionProvider().setSelection(new StructuredSelection(res));
		}
	}

	/**
	 * Returns false when the selection equals the previous one, which lets the caller skip a
	 * reload. A MATSelection, or none, takes the traces page's filter as the global filter and the
	 * page selection's filter as the zoom filter. A structured selection from a chart becomes a
	 * filter for events retained at that element's timestamp.
	 */
	protected boolean updateEditorFilters(MATEditor finput,ISelection selection) {
		if (selection instanceof MATSelection || selection==null) {
			MATSelection matSelection = finput.getTracesPage().getSelection();
			if (matSelection.equals(oldSelection)) {
				return false;
			}
			localFeed.fGlobalFilter = finput.getTracesPage().getPageFilter();
			localFeed.fZoomFilter = matSelection.getFilter();
			oldSelection=matSelection;
		} else {
			if (selection instanceof IStructuredSelection) {
				if (selection.equals(oldSelection)) {
					return false;
				}
				oldSelection=selection;
				IStructuredSelection ssel=(IStructuredSelection)selection;
				Object firstElement = ssel.getFirstElement();
				// Filter entries are put into the map returned by resetFilter; no local reference
				// is kept.
				if (firstElement instanceof MemoryBandsEvent) {
					MemoryBandsEvent bands=(MemoryBandsEvent)firstElement;
					Map filter = resetFilter();
					filter.put("to.event_timestamp",new Long(bands.getTimeStamp()));
					filter.put("trace_retained",Boolean.TRUE);	
				} else if (firstElement instanceof IMemoryBandsEvent.Band) {
					IMemoryBandsEvent.Band band = ((IMemoryBandsEvent.Band)firstElement);
					Map filter = resetFilter();
					filter.put("to.event_timestamp",new Long(band.parent.getTimeStamp()));
					// Bands of 128 or less match one allocated size exactly, so a 64 band filters
					// trace_allocated_size 64. Larger bands match any requested size from 129 up.
					if (band.size<=128) {
						filter.put("trace_allocated_size",new Long(band.size));
					} else {
						filter.put("from.trace_requested_size",129);
					}
					filter.put("trace_retained",Boolean.TRUE);						
				} else if (firstElement instanceof IMemoryBinsEvent) {
					IMemoryBinsEvent bins=(IMemoryBinsEvent)firstElement;
					Map filter = resetFilter();
					filter.put("to.event_timestamp",new Long(bins.getTimeStamp()));
					filter.put("trace_retained",Boolean.TRUE);	
				} else if (firstElement instanceof IMemoryBinsEvent.Bin) {
					IMemoryBinsEvent.Bin bin=(IMemoryBinsEvent.Bin)firstElement;
					// Finds the largest sibling bin smaller than the selected one, so that the
					// range covers only this bin. For bins of 16, 32 and 64 with 32 selected,
					// prevBin is 16 and the range is 17 to 32. With no smaller bin, prevBin stays
					// -1 and the range starts at 0.
					long prevBin=-1;
					for (int i=0; i < bin.parent.getBins().length; i++) {
						IMemoryBinsEvent.Bin b=bin.parent.getBins()[i];
						if(b.size<bin.size) {
							if (b.size > prevBin) {
								prevBin=b.size;
							}
						}
					}
					Map filter = resetFilter();
					filter.put("to.event_timestamp",new Long(bin.parent.getTimeStamp()));
					filter.put("from.trace_requested_size",new Long(prevBin+1));
					filter.put("to.trace_requested_size",new Long(bin.size));
					filter.put("trace_retained",Boolean.TRUE);
					return true;
				} else if (firstElement instanceof IMemoryUsageEvent) {
					IMemoryUsageEvent usage=(IMemoryUsageEvent)firstElement;
					Map filter = resetFilter();
					filter.put("to.event_timestamp",new Long(usage.getTimeStamp()));
					filter.put("trace_retained",Boolean.TRUE);	
				}
			}
		}
		return true;
	}

	/**
	 * The zoom filter is merged after the global one, so shared keys take the zoom values. The
	 * scan is linear over the filtered trace events, and an iteration error gives null, the same
	 * as no match.
	 */
	protected IMemoryTraceEvent findMatchingEvent(IMemoryTraceEvent event, DataFeed feed) {
		Map filter = new LinkedHashMap();
		filter.putAll(feed.fGlobalFilter);
		filter.putAll(feed.fZoomFilter);
		IMemoryEventIterator iter = getMElement().getTraceEvents(filter);
		try {
			IMemoryEvent ev = null;
			while ((ev=iter.next()) != null) {
				if (ev.getEventID() == event.getMatchingEventID()) {
					return (IMemoryTraceEvent)ev;
				}
			}
		} catch (DataCollectionException e) {
			return null;
		}
		return null;
	}

	
	protected void showSource() {
		ISelection selection = getSelectionProvider().getSelection();
		// Assumes a structured selection whose first element is a memory event.
		Object obj = ((IStructuredSelection)selection).getFirstElement();
		MatEditorUtility.openInEditorFull(getMElement().getSession(),(IMemoryEvent)obj,true);
	}

	protected void propertyChanged(PropertyChangeEvent event) {
		// Column changes rebuild the columns and path changes rebuild the labels; any other
		// property only refreshes the composite.
		if (event.getProperty().equals("traces.columns")) {
			updateColumnsFromPreferences(getPreferenceStore().getString("traces.columns"));
		} else if (event.getProperty().equals("traces.showFullPath")) {
			updateLabelProviderFromPreferences();
		} else {
			comp.refresh();
		}
	}
	
	@Override
	protected String getPreferencePage() {
		return MemoryTracesViewPreferencePage.class.getName();
	}
	
	protected void updateLabelProviderFromPreferences() {
		boolean fullPath=MATUIPlugin.getDefault().getPreferenceStore().getBoolean("traces.showFullPath");
		comp.showFullPath(fullPath);
		comp.refresh();
	}

	protected void saveViewPreferences() {
		IPreferenceStore preferenceStore = getPreferenceStore();
		String value = preferenceStore.getString("traces.columns");
		String newValue = extractPreferenceColumnsValue();
		// Writes the column layout only when it differs from the stored value, which avoids
		// needless preference change events.
		if (!value.equals(newValue)) {
			preferenceStore.setValue("traces.columns", newValue);
		}
	}
	
	/**
	 * Ids are stored as strings under an "in." key. For example, event 10 matched with 42 gives
	 * in.event_id ["10", "42"].
	 */
	protected Map createFilterForMatched(IMemoryTraceEvent event) {
		Map filter=new LinkedHashMap();
		ArrayList ids=new ArrayList();
		ids.add(String.valueOf(event.getEventID()));
		ids.add(String.valueOf(event.getMatchingEventID()));
		filter.put("in.event_id", ids);
		return filter;
	}

	protected void setInput(IMemoryEventIterator eventIterator, int eventCount) {
		comp.setInput(eventIterator, eventCount);
	}

	protected String extractPreferenceColumnsValue() {
		return comp.extractPreferenceColumnsValue();
	}

	protected void updateColumnsFromPreferences(String columns) {
		comp.updateColumnsFromPreferences(columns);
	}

	public Control getControl() {
		return comp;
	}
	
	/**
	 * Switches between table and tree before the inherited grouping logic runs.
	 */
	protected void applyGroupBy() {
		updateViewerControl();
		super.applyGroupBy();
	}

	private void updateViewerControl() {
		// Reapplies the composite's current column layout before the page switch, so that both
		// pages show the same columns.
		updateColumnsFromPreferences(extractPreferenceColumnsValue());
		if (groupByColumn==null) {
			comp.setTablePage();
		} else {
			comp.setTreePage();
		}
	}

	/**
	 * The same menu manager serves both the table and the tree, so the context menu works on
	 * whichever page is visible.
	 */
	protected void createContextMenu(MenuManager menuMgr) {
		Control tableControl= comp.getTableViewer().getControl();
		Menu menu= menuMgr.createContextMenu(tableControl);
		tableControl.setMenu(menu);
		Control treeControl= comp.getTreeViewer().getControl();
		menu= menuMgr.createContextMenu(treeControl);
		treeControl.setMenu(menu);
	}

}
