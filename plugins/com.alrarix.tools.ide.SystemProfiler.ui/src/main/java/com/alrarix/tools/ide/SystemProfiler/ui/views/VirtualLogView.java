/*
 * Shows the target editor's trace events in a virtual SWT table whose rows are filled only when
 * SWT asks for them. A background thread rebuilds a list of the provider indices that pass the
 * active filter each time a shared serial number is bumped. In remove-filtered mode,
 * updateTableContent waits for a list built for the current serial and installs it as the table's
 * data, so row numbers map through it to provider indices. Selecting rows moves the active pane's
 * cycle or range selection and its highlighted elements, and pane and split-pane events move the
 * table selection back. Column order, filter mode and highlight mode are kept through the memento,
 * and Copy and Select All fall back to a CSV export prompt for large selections.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.IndexSequence;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventSelectionProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ConfigureTraceEventTableAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.export.ExportTraceEventsAsCSVEditorActionDelegate;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class VirtualLogView extends TraceViewPart {
	/**
	 * Memento keys read in init and written in saveState.
	 */
	final String TAG_ITEMS = "items";
	final String TAG_FILTER = "filter";
	final String TAG_HIGHLIGHTFILTEREDEVENTS = "full.highlightFilteredInEvents";
	/**
	 * Copy and Select All counts at or above this value show the CSV export prompt instead of
	 * acting.
	 */
	final int MAX_SELECT_ALLOWED = 5000;
		
	// Virtual table
	Table fEventTable;
	// Table index to column label mapping
	int[] fColumnIndexTags = null;
	// Our selection provider
	TraceEventSelectionProvider fSelectionProvider = null;
	// Our label provider
	TraceEventLabelProvider fLabelProvider = null;
	// Active trace event filter
	ITraceFilter fTraceFilter;
	/**
	 * Registered in createPartControl and removed in dispose.
	 */
	ITraceFilterUIManagerListener fTraceFilterManagerListener;
	// whether to remove filtered events
	boolean fRemoveFilteredEvents = false;

	// Index synchronization
	private static final class FilterIndexSequence {
	    /**
	     * Provider indices of the events that passed the filter, in the order the iterator
	     * produced them.
	     */
	    public final IndexSequence fFilterIndex;
	    /**
	     * The serial the list was built for; readers compare it with fFilterChangeSerialNumber to
	     * tell whether the list is stale.
	     */
	    public final long fFilterSerialNumber;
	    
	    public FilterIndexSequence(IndexSequence filterIndex, long serialNumber) {
	        fFilterIndex = filterIndex;
	        fFilterSerialNumber = serialNumber;
	    }
	}
	
	/**
	 * One-element holder for the latest filtered list, and also the monitor that guards
	 * fFilterChangeSerialNumber; the slot stays null until the sync thread first publishes.
	 */
	FilterIndexSequence fFilterIndexArray[] = new FilterIndexSequence[1];
	/**
	 * Incremented by signalFilterChange; a published list counts as current only when its serial
	 * equals this value.
	 */
	long fFilterChangeSerialNumber = 0;
	/**
	 * Started in createPartControl and interrupted in dispose.
	 */
	Thread fFilterSyncThread;
	/**
	 * Italic copy of the table font, created in buildInterface and disposed in dispose.
	 */
	Font fFilteredFont;
    Color fFilteredEventsHighLightColor = null;
	/**
	 * When true, the SetData handler paints rows that the active filter selects with
	 * fFilteredEventsHighLightColor.
	 */
	boolean fHighlightedFiltedEvents = false;
	Action fhighLightFilteredEventsAction;

	// Clipboard support
	Action fCopySelectionAction;
	Action fSelectAllAction;

	// Synchronize with filter checkbox
	Action fTrackFilterAction;

	/**
	 * Only delegates; the state restore happens in the memento overload.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * Each memento key is read in its own try block, so a bad value for one key leaves the other
	 * keys and the field defaults in effect.
	 */
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		super.init(site, memento);

		if( memento == null ) {
			return;
		}

		try {
			// The list is comma-separated, e.g. "3,0,2" gives {3,0,2}; a token that is not a
			// number ends parsing before fColumnIndexTags is set, so the default columns are used.
			String buf = memento.getString(TAG_ITEMS);
			if( buf != null ) {
				StringTokenizer tok = new StringTokenizer(buf, ",");
				
				int num = tok.countTokens();
				int newTags[] = new int[num];
				
				for(int i = 0; i < num; i++) {
					newTags[i] = Integer.parseInt(tok.nextToken());
				}
				fColumnIndexTags = newTags;
			}
		}
		catch(Exception e) {
			
		}
		try {			
			// Stored by saveState as 1 or 0; any non-zero value turns the mode on.
			Integer integer = memento.getInteger(TAG_FILTER);
			if( integer != null ) {
				fRemoveFilteredEvents = integer.intValue() != 0;				
			}
		}
		catch(Exception e) {
			
		}
		try {
		    Integer integer = memento.getInteger(TAG_HIGHLIGHTFILTEREDEVENTS);
		    if( integer != null ) {
		        fHighlightedFiltedEvents = integer.intValue() != 0;              
		    }
		}
		catch(Exception e) {
            
        }
	}

	/**
	 * Needs fLabelProvider, which exists only after createPartControl has run.
	 */
	public void saveState(IMemento memento) {
		memento.putInteger(TAG_FILTER, (fRemoveFilteredEvents)?1:0);
		memento.putInteger(TAG_HIGHLIGHTFILTEREDEVENTS, (fHighlightedFiltedEvents)?1:0);

		// Column indices {3,0,2} are written as "3,0,2", the format init parses back.
		StringBuffer buf = new StringBuffer();
		int indices[] = fLabelProvider.getColumnIndices();

		for(int i = 0; i < indices.length; i++) {
			if( i != 0 ) buf.append(","); 
			buf.append(Integer.toString(indices[i]));
		}
		memento.putString(TAG_ITEMS, buf.toString());
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// The table and label provider must exist before createInternalActions, since the
		// configure action takes both, and the actions must exist before setGlobalActionHandlers
		// registers them.
		Composite root = createViewContents(parent);
		buildInterface(root);
		createInternalActions();
		setGlobalActionHandlers();
		
		// Get updates from the filter view
		fTraceFilterManagerListener = new TraceFilterUIManagerListener() {

            // Reacts only when this view's window is among those the change applies to.
            @Override
            public void activeFilterModified(Object filterObject, int position, Collection<IWorkbenchWindow> windows) {
                if (windows.contains(getSite().getWorkbenchWindow())) {
                    handleFilterChange();
                }
            }

            // Bumps the serial for the new filter, then stores the new filter object that the
            // SetData handler uses for highlighting.
            @Override
            public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilte, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
                if (getSite().getWorkbenchWindow().equals(window)) {
                    handleFilterChange();
                    fTraceFilter = newFilte.getFilter();
                }
                
            }
            
            // Bumping the serial makes the sync thread rebuild the list; the table itself is
            // rebuilt only in remove mode, since otherwise it lists every event.
            private void handleFilterChange() {
                signalFilterChange();
                if (fRemoveFilteredEvents) {
                    updateTableContent();
                }
            }
		    
		};
	    // The current filter is read once here; later changes arrive through the listener.
	    fTraceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter();
	    ITraceFilterUIManager.INSTANCE.addListener(fTraceFilterManagerListener);
		// deltaCount in the thread starts at -1 while the serial is 0, so the first list is built
		// right away without any signal.
		startSyncThread();

		setTraceViewType(0);
	}

	/**
	 * The filter listener and both pane listeners are detached first so no callback reaches this
	 * view while it is torn down.
	 */
	public void dispose() {
	    ITraceFilterUIManager.INSTANCE.removeListener(fTraceFilterManagerListener);
	    updatePaneInfoListener(null);
		updateSplitPaneListener(null);
		if( getPaneInfo() != null)
			getPaneInfo().setHighlightedTraceElements(null);
		if (fFilteredFont != null) {
		    fFilteredFont.dispose();
		}
		// The color comes from Display.getSystemColor, which the display owns, so it is only
		// dropped and not disposed.
		if (fFilteredEventsHighLightColor != null) {
            fFilteredEventsHighLightColor = null;
        }
		// Interrupting makes the thread's wait() throw and return, or stops it at its next
		// isInterrupted check in the filter loop.
		fFilterSyncThread.interrupt();
		super.dispose();
	}

	public void setFocus() {
		fEventTable.setFocus();
	}

	/**
	 * Null when the target editor has no UI model.
	 */
	protected PaneInfo getPaneInfo() {
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(getTargetEditor());
		if( model == null ) return null;
		return model.getActivePaneInfo();
	}

	/**
	 * Listeners on the old editor's panes are dropped before anything else; with no editor the
	 * table is emptied and nothing is reattached.
	 */
	protected void targetEditorChanged(SystemProfilerEditor newTargetEditor) {
		updatePaneInfoListener(null);
		updateSplitPaneListener(null);
		if( newTargetEditor == null ) {
			fEventTable.setItemCount(0);
			fEventTable.clearAll();
			return;
		}
		SystemProfilerEditorUIModel model = getTargetUIModel();
		if( model != null ) {
			updatePaneInfoListener(model.getActivePaneInfo());
			updateSplitPaneListener(model.getSplitedPanesContainer());
		}
		// The serial is bumped before updateTableContent, so in remove mode the refresh waits for
		// a list built against the new editor's provider.
		signalFilterChange();
		updateTableContent();
		// Puts the table selection on the start of the selected range, or on the start of the
		// visible range when nothing is selected.
		ITimelineEditor editor = getTargetTimelineEditor();
		if( editor != null ) {			
			ITimeRangeSelection ts = editor.getSelectedRange();
			if( ts == null ) ts = editor.getVisibleRange();			
			if( ts != null ) {
				highlightEvent( ts.getStartCycle(), true );
			}
		}
	}

	/**
	 * Each bit of e.type is tested on its own, so one event can run several of the steps below.
	 */
	public void infoChanged(PaneInfoEvent e) {
		ITimelineEditor editor = getTargetTimelineEditor();
		if( editor == null ) return;

		if( (e.type & 0x20) != 0 ) {
			ITimeRangeSelection ts = editor.getSelectedRange();
			if(ts != null)	{
				// Only a single-point selection moves the table; range selections leave the table
				// selection as it is.
				if( !ts.isRangeSelection() ) {
					highlightEvent( ts.getStartCycle(), true);
				}
			}
		}
		if( (e.type & 0x2000) != 0 ) {
			// The table selection is pushed to the pane only when the pane has no highlighted
			// elements.
			if( getPaneInfo().getHighlightedTraceElements() == null ) {
				int[] index = fEventTable.getSelectionIndices();
				if(index.length > 0) highlightSelectedTraceElements( index );
			}
		}
		if( (e.type & 0x4000) != 0 ) {
			updateTableContent();
		}
	}

	public void splitedPanesChanged(SplitedPanesEvent e) {
		// Reattaches the pane listener to the now-active pane and moves the table to that pane's
		// selection start.
		if(e.type == 1) {
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(getTargetEditor());
			PaneInfo newPaneInfo = (model == null) ? null : model.getActivePaneInfo();
			updatePaneInfoListener(newPaneInfo);
			ITimeRangeSelection ts = (newPaneInfo == null) ? null : newPaneInfo.getTimeRangeSelection();
			if(ts != null)
				highlightEvent( ts.getStartCycle(), true);
		}
	}

	/**
	 * start is a cycle when iscycle is true, otherwise a provider index; for a cycle the provider
	 * resolves the event and start becomes its index.
	 */
	protected void highlightEvent(long start, boolean iscycle) {
		ITraceEventProvider provider = getTargetTraceEventProvider();
		if( provider == null ) return;
		TraceEvent ev;
		if(iscycle) {
			ev = provider.getEventByCycle(start);
			start = ev == null ? 0 : ev.getIndex();
		}
		else {
			ev = provider.getEventByIndex(start);
		}
		if( ev == null ) return;
		int selection = getTableIndexFromTraceEvent(ev);
		// A negative row is decoded as -(position)-1, e.g. -4 becomes row 3, so a filtered-out
		// event selects the nearest listed row.
		if(  selection < 0)
			selection = -1 * selection - 1;
		PaneInfo paneInfo = getPaneInfo();
		if(paneInfo != null) {
			// The pane highlights the element that owns the event, not the event itself.
			paneInfo.setHighlightedTraceElements(new ITraceElement[] {ev.getOwner()});
		}
		fEventTable.setSelection(selection);
	}

	/**
	 * The pane listener is detached while the pane is updated so the pane's change events do not
	 * call infoChanged and move the table selection; it is reattached at the end.
	 */
	protected void handleSelection() {
		TraceEvent startEvent = null;
		TraceEvent endEvent = null;
		int index[] = fEventTable.getSelectionIndices();
		if( index.length <= 0 ) return;
		PaneInfo paneInfo = getPaneInfo();
		if( paneInfo == null ) return;
		updatePaneInfoListener(null);
		// One row moves the pane to that event's cycle; several rows set a range from the first to
		// the last selected row's cycles.
		if( index.length == 1 ) {
			startEvent = getTraceEventFromTableIndex(index[0]);
			if(startEvent != null) {				
				paneInfo.gotoCycle( startEvent.getCycle() );
				endEvent = startEvent;
			}
		} else {
			startEvent = getTraceEventFromTableIndex(index[0]);
			endEvent = getTraceEventFromTableIndex(index[index.length-1]);
			if( startEvent != null && endEvent != null ) {
				paneInfo.getTimeRangeSelection().setSelection(
						startEvent.getCycle(),
						endEvent.getCycle() );
			}
		}
		// The published selection holds the start and end events, so a single-row selection lists
		// the same event twice; it stays cleared when no event resolves.
		fSelectionProvider.setSelection(null);
		ArrayList<TraceEvent> curSelection = new ArrayList<TraceEvent>();
		if(startEvent != null)
			curSelection.add(startEvent);
		if(endEvent != null)
			curSelection.add(endEvent);
		if(!curSelection.isEmpty()) {
			StructuredSelection selection = new StructuredSelection(curSelection.toArray());
			fSelectionProvider.setSelection(selection);
		}
		highlightSelectedTraceElements( index );
		updatePaneInfoListener(paneInfo);
	}
	
	
	/**
	 * Owners are gathered in a set, so several selected events with one owner highlight it once.
	 */
	private void highlightSelectedTraceElements( int[] index ) {
		Set toHighlight = new HashSet();
		for(int i = 0; i < index.length; i++) {
			TraceEvent event = getTraceEventFromTableIndex(index[i]);
			toHighlight.add(event.getOwner());
		}
		getPaneInfo().setHighlightedTraceElements((ITraceElement[])toHighlight.toArray(new ITraceElement[0]));

	}

	/**
	 * Runs on default selection and only for exactly one row, asking the timeline editor to bring
	 * that event into view.
	 */
	protected void broadcastHighlightEvent() {
		int index[] = fEventTable.getSelectionIndices();
		if( index.length != 1 ) return;
		ITimelineEditor editor = getTargetTimelineEditor();
		if( editor == null ) return;
		TraceEvent ev = getTraceEventFromTableIndex(index[0]);
		if( ev != null ) editor.makeEventVisible(ev);	
	}


	/**
	 * The table data is either null, where a row number is the provider index, or an IndexSequence
	 * mapping rows to provider indices; e.g. with {4,9,17}, row 1 gives event 9.
	 */
	public TraceEvent getTraceEventFromTableIndex(int index) {
		ITraceEventProvider provider = getTargetTraceEventProvider();
		IndexSequence indexMap = (IndexSequence) fEventTable.getData();
		if(indexMap != null)
			return provider.getEventByIndex(indexMap.get(index));
		return provider.getEventByIndex(index);
	}

	/**
	 * Inverse of getTraceEventFromTableIndex; with {4,9,17}, event 9 gives row 1, while event 10
	 * gives the negative value that callers decode as an insertion point; an empty sequence falls
	 * back to the raw index.
	 */
	public int getTableIndexFromTraceEvent(TraceEvent the_ev) {
		if(the_ev == null )
			return -1;
		IndexSequence indexMap = (IndexSequence) fEventTable.getData();
		if(indexMap != null && indexMap.size() > 0)			
			return (int)indexMap.search(the_ev.getIndex());
		return (int)the_ev.getIndex();
	}

	private void buildInterface(Composite parent) {
		// SWT.VIRTUAL leaves rows empty until the SetData listener below fills them.
		fEventTable = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		fEventTable.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		TableLayout tlayout = new TableLayout();

		if( fColumnIndexTags == null )
			fLabelProvider = new TraceEventLabelProvider();
		else
			fLabelProvider = new TraceEventLabelProvider(fColumnIndexTags);
		
		fSelectionProvider = new TraceEventSelectionProvider();		

		String table_headers[] = fLabelProvider.getColumnHeaders();
		String table_samples[] = fLabelProvider.getColumnSamples();
		int		table_width[] = fLabelProvider.getColumnWidth();

		for (int i=0; i<table_headers.length; i++) {
			TableColumn tc = new TableColumn(fEventTable, SWT.NONE);
			tc.setText(table_headers[i]);
			// Column weight is the length of the label provider's sample text, and the minimum
			// width comes from its width list.
			tlayout.addColumnData(new ColumnWeightData(table_samples[i].length(),
					table_width[i], false));
		}
		
			    
		fFilteredEventsHighLightColor = fEventTable.getDisplay().getSystemColor(29);
		
		// Copies every FontData of the table font with the italic style to build fFilteredFont.
		Font stockFont = fEventTable.getFont();
		FontData[] stockFontData = stockFont.getFontData();
		for (int i = 0; i < stockFontData.length; i++) {
		    stockFontData[i].setStyle(SWT.ITALIC);
		}
		fFilteredFont = new Font(stockFont.getDevice(), stockFontData);
		
		fEventTable.setLayout(tlayout);
		fEventTable.setHeaderVisible(true);
		fEventTable.setLinesVisible(true);
		// A plain selection updates the pane through handleSelection; a default selection, such as
		// double-click, scrolls the timeline through broadcastHighlightEvent.
		fEventTable.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				broadcastHighlightEvent();
			}
		} );

		// Fills a row when SWT first shows it; a row whose event cannot be resolved stays blank,
		// and the highlight background is set only while highlight mode is on and the filter
		// selects the full event.
		fEventTable.addListener (SWT.SetData, new Listener() {
			public void handleEvent (Event event) {
				TraceEvent te = getTraceEventFromTableIndex(event.index);			
				if(te == null) return;
				TableItem item = (TableItem) event.item;
				for (int i=fEventTable.getColumnCount()-1; i>=0; i--) {
					item.setText(i, fLabelProvider.getColumnText(te, i));
					if (fHighlightedFiltedEvents && fTraceFilter != null && fTraceFilter.selectFullEvent(te)) {
					    item.setBackground(fFilteredEventsHighLightColor);
					}
				}
			}
		});

		fEventTable.layout();

		MenuManager manager = new MenuManager ();
		// The menu is emptied before each showing and rebuilt by fillContextMenu.
		manager.setRemoveAllWhenShown (true);

		manager.addMenuListener (new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		Menu menu = manager.createContextMenu (fEventTable);
		fEventTable.setMenu (menu);
		// Registering the menu with fSelectionProvider lets other plug-ins add entries at the
		// MB_ADDITIONS marker.
		getSite().registerContextMenu(manager, fSelectionProvider );
	}

	protected void fillContextMenu( IMenuManager manager ) {
		manager.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));
		manager.add(fCopySelectionAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));
		// Other plug-ins can contribute their actions here
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS + "-end"));
	}

	/**
	 * Sends the workbench Copy and Select All commands to this view's actions, so
	 * createInternalActions must have run.
	 */
	protected void setGlobalActionHandlers() {
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(),
				fCopySelectionAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				fSelectAllAction);
	}

	protected void createInternalActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		IToolBarManager tbmgr = getViewSite().getActionBars().getToolBarManager();

		fhighLightFilteredEventsAction = new Action("Highlight Filtered Events") {
			public void run() {
				// Rebuilding clears cached rows, so SetData repaints each row with or without the
				// highlight.
				fHighlightedFiltedEvents = isChecked();
				updateTableContent();
			}
		};
		fhighLightFilteredEventsAction.setToolTipText("Enable/disable highlighting filtered events");
		// Toggle states start from the values restored in init.
		fhighLightFilteredEventsAction.setChecked(fHighlightedFiltedEvents);
		fhighLightFilteredEventsAction.setImageDescriptor(SystemProfilerUIPlugin
                .getDefault().getImageRegistry().getDescriptor(
                        "HIGHLIGHT_FILTERED_EVENTS_IMAGE"));
		tbmgr.add(fhighLightFilteredEventsAction);
		
		
		fTrackFilterAction = new Action("Track Element Filter") {
			public void run() {
				// Switches between listing every provider event and listing only the filtered
				// list.
				fRemoveFilteredEvents = isChecked();
				updateTableContent();
			}
		};
		fTrackFilterAction.setToolTipText("Enable/disable event filtering");
		fTrackFilterAction.setChecked(fRemoveFilteredEvents);
		fTrackFilterAction.setImageDescriptor(SystemProfilerUIPlugin
				.getDefault().getImageRegistry().getDescriptor(
						"SYNC_IMAGE"));
		tbmgr.add(fTrackFilterAction);

		Action configAction = new ConfigureTraceEventTableAction(getSite().getShell(),
				fEventTable, fLabelProvider) {
			public void run() {
				super.run();
			}
		};
		mmgr.add(configAction);

		// At 5000 or more selected rows nothing is copied; the user may instead export all events
		// to CSV.
		fCopySelectionAction = new Action() {
			public void run() {
				int count = fEventTable.getSelectionCount();
				if (count >= MAX_SELECT_ALLOWED) {
					boolean ret = MessageDialog.openQuestion(getSite().getShell(),
							"Selection Too Large",
							"Selection of " + count + " items is too large for clipboard.\n"
							+ "Do you want to save all events to a CSV formatted text file instead?");
					if(ret) {
						ExportTraceEventsAsCSVEditorActionDelegate exporter = new ExportTraceEventsAsCSVEditorActionDelegate();
						exporter.init(getSite().getWorkbenchWindow());
						exporter.run(null);
					}
					
					return;
				}

				// Below the limit the selected rows go to the clipboard as text.
				copySelectionToClipboard();
			} 
		};
		fCopySelectionAction.setText("Copy");

		// Compares the table's total row count with the limit before selecting every row.
		fSelectAllAction = new Action() {
			public void run() {
				int count = fEventTable.getItemCount();
				if (count >= MAX_SELECT_ALLOWED) {
					boolean ret = MessageDialog.openQuestion(getSite().getShell(),
							"Selection Too Large",
							"Selection of " + count + " items is too large for clipboard.\n"
							+ "Do you want to save all events to a CSV formatted text file instead?");
					if(ret) {
						ExportTraceEventsAsCSVEditorActionDelegate exporter = new ExportTraceEventsAsCSVEditorActionDelegate();
						exporter.init(getSite().getWorkbenchWindow());
						exporter.run(null);
					}
					
					return;
				}

				fEventTable.selectAll();
			}
		};
		fSelectAllAction.setText("Select All");
	}

	/**
	 * deltaCount holds the serial of the last build; the thread waits on fFilterIndexArray until
	 * the serial differs, then builds a list for that serial.
	 */
	private void startSyncThread() {
	    Runnable syncRunnable = new Runnable() {
	        
	        public void run() {

	            long deltaCount = -1;

	            while(!Thread.currentThread().isInterrupted()) {

	                synchronized(fFilterIndexArray) {
	                    while(deltaCount == fFilterChangeSerialNumber) {
	                        try {
	                            fFilterIndexArray.wait();
	                        } catch (Exception e) {
	                            return;
	                        }
	                    }
	                    deltaCount = fFilterChangeSerialNumber;
	                }

	                IndexSequence sequence = new IndexSequence();

	                ITraceEventProvider provider = getTargetTraceEventProvider();

	                // With no provider the pass is skipped and the thread waits for the next
	                // serial change.
	                if(provider == null)
	                    continue;

	                ITraceFilter fullFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter();
	                // Without a filter the list is every index from 0 to the event count minus
	                // one, so rows match provider indices.
	                if (fullFilter == null) {
	                    for (long i = 0; i < provider.getEventCount(); i++) {
	                        sequence.add(i);
	                    }
	                    synchronized (fFilterIndexArray) {
	                        fFilterIndexArray[0] = new FilterIndexSequence(sequence, deltaCount);
	                        fFilterIndexArray.notifyAll();
	                    }
	                    continue;
	                }
	                // The iterator covers the provider's whole cycle range and returns only events
	                // that pass the filter.
	                TraceEventIterator iterator = new TraceEventIterator(provider, provider.getStartCycle(), provider.getEndCycle(), fullFilter);

	                
	                while(iterator.hasNext()) {
	                    TraceEvent ev = (TraceEvent) iterator.next();
	                    // A serial change during the scan discards the partial list; the outer
	                    // loop then starts again with the new serial.
	                    if(deltaCount != fFilterChangeSerialNumber) {
	                        sequence = null;
	                        break;
	                    }
	                    if(Thread.currentThread().isInterrupted())
	                        return;
	                    sequence.add(ev.getIndex());

	                }

	                // Publishing with notifyAll wakes any updateTableContent worker waiting for
	                // this serial.
	                if(sequence != null) {
	                    synchronized (fFilterIndexArray) {
	                        fFilterIndexArray[0] = new FilterIndexSequence(sequence, deltaCount);
	                        fFilterIndexArray.notifyAll();
	                    }
	                }
	            }
	        }
	    };	    
	    fFilterSyncThread = new Thread(syncRunnable, "Filter synchronizer");
	    fFilterSyncThread.start();
	}

	/**
	 * Each call invalidates the published list and wakes the sync thread to rebuild it.
	 */
	protected void signalFilterChange()
	{
	    synchronized(fFilterIndexArray) {
	        fFilterChangeSerialNumber ++;
	        fFilterIndexArray.notifyAll();
	    }
	}

	/**
	 * Keeps a second filtered rebuild from starting while one is pending; cleared in the UI-thread
	 * block once the table is reset.
	 */
	boolean isUpdating = false;
	
	/**
	 * In remove mode the rebuild runs as a job that waits for the current filtered list; otherwise
	 * the table is reset at once to show every provider event.
	 */
	protected void updateTableContent() {
		if(fRemoveFilteredEvents && getTargetEditor() != null) {
		    if (isUpdating == true) {
		        return;
		    }
		    isUpdating = true;
		    
			IRunnableWithProgress worker = new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) {				
					monitor.beginTask("Synchronizing filters ...", IProgressMonitor.UNKNOWN);

					synchronized(fFilterIndexArray) {
						// Waits in 500 ms slices until a list for the current serial is published,
						// reporting one unit of work per slice.
						while(fFilterIndexArray[0] == null || fFilterIndexArray[0].fFilterSerialNumber != fFilterChangeSerialNumber) {
							try {
								fFilterIndexArray.wait(500);
								monitor.worked(1);
							} catch (Exception e) {
								return;
							}					
						}
					}

					// Need to run in UI thread (SWT)
					fEventTable.getDisplay().syncExec(new Runnable() {
						public void run() {
							// Holding the lock keeps the list from being replaced between reading
							// it and setting the item count.
							synchronized(fFilterIndexArray) {
								// Save current selection
								int[] selection = fEventTable.getSelectionIndices();
								// The selection is saved as events because row numbers change
								// meaning once the new mapping is installed.
								TraceEvent[] events = new TraceEvent[selection.length];
								for(int i = 0; i < selection.length; i++) {
									events[i] = getTraceEventFromTableIndex(selection[i]);
								}
								// Reset table contents
								fEventTable.setData(fFilterIndexArray[0].fFilterIndex);
								// clearAll drops cached row content so SetData refills each row
								// through the new mapping.
								fEventTable.setItemCount((int) fFilterIndexArray[0].fFilterIndex.size());
								fEventTable.clearAll();

								// Restore previous selection
								for(int i = 0; i < selection.length; i++) {
									selection[i] = getTableIndexFromTraceEvent(events[i]);
									// If the previously selected event is now filtered, highlight the nearest visible event
									if((selection[i] < 0) && (events[i] != null)) {
										// E.g. with {4,9,17} and a selected event 10, search gives
										// -3, which becomes row 2 (event 17).
										selection[i] = -1 * selection[i] - 1;
									}
								}
								fEventTable.setSelection(selection);
                                isUpdating = false;
							}
						}
					});				
					monitor.done();
				}
			};

			Runnable updater = new Runnable() {
				public void run() {}
			};

			runRefreshJob(worker, updater);
		}
		else {
			// Without filtering, rows are provider indices, so each saved event maps back to its
			// own index.
			ITraceEventProvider traceEventProvider = getTargetTraceEventProvider();
			if(traceEventProvider != null) {
				// Save current selection
				int[] selection = fEventTable.getSelectionIndices();
				TraceEvent[] events = new TraceEvent[selection.length];
				for(int i = 0; i < selection.length; i++) {
					events[i] = getTraceEventFromTableIndex(selection[i]);
				}

				// Reset table contents
				fEventTable.setData(null);
				fEventTable.setItemCount((int) traceEventProvider.getEventCount());
				fEventTable.clearAll();

				// Restore previous selection
				for(int i = 0; i < selection.length; i++) {
					selection[i] = getTableIndexFromTraceEvent(events[i]);
				}
				fEventTable.setSelection(selection);

			}
		}
	}

	/**
	 * Builds a header line of column titles joined by ", ", then one CRLF-started line per
	 * selected row, with the label provider prepared for export around the row loop.
	 */
	private void copySelectionToClipboard() {
		String fieldDelimiter = ", ";
		String entryDelimiter = "\r\n";
		StringBuffer buffer = new StringBuffer();

		TableColumn[] tableColumns = fEventTable.getColumns();

		for (int i = 0; i < tableColumns.length; i++) {
			if (i != 0)
				buffer.append(fieldDelimiter);
			buffer.append(tableColumns[i].getText());
		}

		IExportableLabelProvider elp;
		Object elpState;
		if (fLabelProvider instanceof IExportableLabelProvider) {
		    elp = (IExportableLabelProvider)fLabelProvider;
		    elpState = elp.prepareForExport();
		} else {
		    elp = null;
		    elpState = null;
		}
		int[] selectedItems = fEventTable.getSelectionIndices();
		// Selection indices are sorted so rows appear in table order.
		Arrays.sort(selectedItems);
		for (int s = 0; s < selectedItems.length; s++) {
			TraceEvent te = getTraceEventFromTableIndex(selectedItems[s]);
			buffer.append(entryDelimiter);

			for (int i = 0; i < tableColumns.length; i++) {
				if (i != 0)
					buffer.append(fieldDelimiter);
				buffer.append(fLabelProvider.getColumnText(te, i));
			}
		}

		if (elp != null) {
		    elp.resetAfterExport(elpState);
		}
		
		Clipboard clipboard = new Clipboard(fEventTable.getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new Object[] { buffer.toString() },
				new Transfer[] { textTransfer });
		// The text is placed on the system clipboard, and the Clipboard object is disposed once
		// the contents are set.
		clipboard.dispose();
	}
}
