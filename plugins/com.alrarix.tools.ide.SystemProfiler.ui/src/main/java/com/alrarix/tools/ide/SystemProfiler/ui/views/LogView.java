/*
 * Shows the trace events of the target editor's event provider in a multi-column table and keeps
 * the table in step with that editor's active pane. The content provider shows a window of at most
 * MAXELEMENTS events, and handleKey widens it by ELEMENTINCR when the arrow or page keys reach the
 * first or last row. Pane-info, split-pane and filter-manager events set the window's cycle range
 * and the highlighted trace elements. Selecting table rows sends a cycle or cycle range back to
 * the pane. init restores the filter tracking, highlight flag and column order from the memento;
 * saveState writes them back; dispose unregisters the listeners that createPartControl and
 * targetEditorChanged attach.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventHighLightLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventRangeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ConfigureTraceEventTableAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CopySelectionToClipboardAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SelectAllAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This class implements the log view which turns out to be a
 * tabular view of the trace events. It is a readonly view
 * similar to a log view of the events logged during execution.
 */
public class LogView extends TraceViewPart {
	/**
	 * Memento keys: TAG_ITEMS holds the column indices as comma-separated text, and the other two
	 * hold 1 for true and 0 for false.
	 */
	final String TAG_ITEMS = "items"; //$NON-NLS-1$
	final String TAG_FILTER = "filter"; //$NON-NLS-1$
	final String TAG_HIGHLIGHTFILTEREDEVENTS = "range.highlightFilteredInEvents"; //$NON-NLS-1$
	/**
	 * MAXELEMENTS is the window size handed to the content provider, and ELEMENTINCR is how many
	 * extra events one edge keystroke requests; init replaces both defaults.
	 */
	int MAXELEMENTS = 50;
	int ELEMENTINCR = 10;
	
	
	
    TableViewer fEventViewer;
    long start_index = 0;
    long end_index = 0;
    /**
     * Column order restored from the memento; it stays null when nothing valid was saved, and then
     * buildInterface uses the label provider's default columns.
     */
    int[] fColumnIndexTags = null;
	TraceEventRangeContentProvider fContentProvider = null;
	TraceEventHighLightLabelProvider fLabelProvider = null;
	TraceEventViewerSorter fSorter;
	ITraceFilter fTraceFilter;
	ITraceFilterUIManagerListener fTraceFilterManagerListener;
	/**
	 * When true, the content provider drops events through the active editor filter; when false it
	 * gets a null filter and shows every event.
	 */
	boolean fTrackFilter = true;
	/**
	 * Mirrors the highlight toolbar toggle and is what saveState persists.
	 */
	boolean fHighlightedFiltedEvents = false;
	Color fFilteredEventsHighLightColor = null;
	
	// Local Actions
	Action fCopySelectionAction;
	Action fSelectAllAction;
	Action fTrackFilterAction;
	Action fhighLightFilteredEventsAction;

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
        // A missing or non-positive preference falls back to 50.
        MAXELEMENTS = SystemProfilerUIPlugin.getDefault().getPreferenceStore().getInt("com.alrarix.tools.ide.SystemProflier.ui.MAXTRACELOGRESULTS"); //$NON-NLS-1$
        if(MAXELEMENTS <= 0) {
        	MAXELEMENTS = 50;
        }
        // Twenty percent of the window in integer arithmetic, e.g. 50 gives 10 and 200 gives 40,
        // while any window below 5 gives 0.
        ELEMENTINCR = MAXELEMENTS*20/100;
	}
	
    /**
     * Each of the three entries is read in its own try block, so a malformed entry leaves only its
     * own field at the default and does not stop the others.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        if(memento == null) {
            return;
        }
        try {
            Integer integer = memento.getInteger(TAG_FILTER);
            if (integer != null) {
                fTrackFilter = integer.intValue() != 0;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
			// E.g. "2,0,1" becomes {2,0,1}; a non-numeric token throws before the assignment, so
			// fColumnIndexTags keeps its previous value.
			String buf = memento.getString(TAG_ITEMS);
			if(buf != null) {
				StringTokenizer tok = new StringTokenizer(buf, ","); //$NON-NLS-1$
				int num = tok.countTokens();
				int[] newTags = new int[num];
				for(int i = 0; i < num; i++) {
					newTags[i] = Integer.parseInt(tok.nextToken());
				}
				fColumnIndexTags = newTags;
			}
        } catch (Exception e) {
            // ignore
        }
        try {
            Integer integer = memento.getInteger(TAG_HIGHLIGHTFILTEREDEVENTS);
            if (integer != null) {
            	fHighlightedFiltedEvents = integer.intValue() != 0;
            }
        } catch (Exception e) {
            // ignore
        }
    }
    

    /**
     * Needs createPartControl to have run, because the column order is read from fLabelProvider
     * rather than fColumnIndexTags, which also picks up column changes made after init.
     */
    public void saveState(IMemento memento) {
        memento.putInteger(TAG_FILTER, fTrackFilter?1:0);
        memento.putInteger(TAG_HIGHLIGHTFILTEREDEVENTS, fHighlightedFiltedEvents?1:0);
        
    	StringBuffer buf = new StringBuffer();
    	int[] indexes = fLabelProvider.getColumnIndices();
    	// Joins the indices with commas and no trailing separator, e.g. {2,0,1} becomes "2,0,1",
    	// the exact form init parses.
    	for(int i = 0; i< indexes.length; i++) {
    		if(i!=0){
    			buf.append(","); //$NON-NLS-1$
    		}
    		buf.append(Integer.toString(indexes[i]));
    	}
    	memento.putString(TAG_ITEMS, buf.toString());
    }    
	

	public void createPartControl(Composite parent) {
		// buildInterface must come first because the actions and listeners below use the viewer
		// and providers it creates; createInternalActions must precede setGlobalActionHandlers,
		// which registers the actions it builds.
		parent = createViewContents(parent);
        buildInterface(parent);
		fFilteredEventsHighLightColor = fEventViewer.getControl().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        createInternalActions();
        setGlobalActionHandlers();

        // Set everything else
        fTraceFilterManagerListener = new TraceFilterUIManagerListener() {
			public void activeFilterModified(
					Object hint, int changeType, Collection<IWorkbenchWindow> windows) {
				// The filter manager notifies every window, so only a change that includes this
				// view's window triggers a refresh.
				if(windows.contains(getSite().getWorkbenchWindow())) {
					if(fTrackFilter) {
						fEventViewer.refresh();
					}
				}
			}
			
			public void filterActivated(	ITraceFilterManager.TraceFilterDefinition newFilter, 
										ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
				if(getSite().getWorkbenchWindow().equals(window)) {
					fTraceFilter = newFilter.getFilter();
					// Tracking off passes null, so a newly activated filter is remembered in
					// fTraceFilter but not applied to the table.
					fContentProvider.setTraceFilter(fTrackFilter?fTraceFilter:null);
					if(fTrackFilter){
						fEventViewer.refresh();
					}
				}
			}
		};
		
		ITraceFilterUIManager.INSTANCE.addListener(fTraceFilterManagerListener);
		// The content provider gets the filter only while tracking, but the label provider always
		// gets it, so highlighting can still mark filtered events when the table shows all of
		// them.
		fTraceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter();
		fContentProvider.setTraceFilter(fTrackFilter?fTraceFilter:null);
		fLabelProvider.setTraceFilter(fTraceFilter);
		setTraceViewType(0);
	}
	
	/**
	 * Undoes what createPartControl and targetEditorChanged attached before the superclass
	 * disposes the part.
	 */
	public void dispose() {
		// remove filter manager listener
		ITraceFilterUIManager.INSTANCE.removeListener(fTraceFilterManagerListener);
		// remove pane info listener
		updatePaneInfoListener(null);
		// remove split panes listener
		updateSplitPaneListener(null);
		// clear highlighted trace element of active pane
		if(getPaneInfo() != null){
			// Clears the owners this view pushed to the pane, so it stops showing them once the
			// log view closes.
			getPaneInfo().setHighlightedTraceElements(null);
		}
		
		// Drops the reference to the system color stored by createPartControl; the display owns it.
		if(fFilteredEventsHighLightColor != null) {
			fFilteredEventsHighLightColor = null;
		}

		super.dispose();
	}

    public void setFocus() {
        fEventViewer.getTable().setFocus();
    }
    
    /**
     * Returns null when the target editor has no UI model, so callers must check.
     */
    protected PaneInfo getPaneInfo() {
    	SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(getTargetEditor());
    	if(model == null) return null;
    	return model.getActivePaneInfo();
    }

    protected void targetEditorChanged(final SystemProfilerEditor newTargetEditor) {
    	// Detaches from the old editor's panes first, so its events stop reaching this view before
    	// the new editor is bound.
    	updatePaneInfoListener(null);
		updateSplitPaneListener(null);
		if(newTargetEditor == null) {
			if(fEventViewer != null){
				// With no editor, the view itself becomes the input and the label provider loses
				// its event provider.
				fEventViewer.setInput(this);
			}
			fLabelProvider.setEventProvider(null);
			return;
		}
		com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel model = getTargetUIModel();
		if(model != null) {
	    	updatePaneInfoListener(model.getActivePaneInfo());
			updateSplitPaneListener(model.getSplitedPanesContainer());
		}
		ITraceEventProvider provider = getTargetTraceEventProvider();
		if(provider != null) {
			fEventViewer.setInput(provider);
		}
		
		ITimelineEditor editor = getTargetTimelineEditor();
		if(editor != null) {
			ITimeRangeSelection ts = editor.getSelectedRange();
			// Uses the selected range when one exists and otherwise the visible range, with the
			// start cycle as the window's anchor and the event to select.
			if(ts == null) ts = editor.getVisibleRange();
			if(ts != null) {
				fContentProvider.setEventCycleRange(ts.getStartCycle(), ts.getEndCycle(), ts.getStartCycle());
				highlightEvent(ts.getStartCycle(), true);
			}
		}
    }
	
	public void infoChanged(PaneInfoEvent e) {
		// get the active pane info
		ITimelineEditor editor = getTargetTimelineEditor();
		// Without a timeline editor there is no range to read, so every event kind is ignored.
		if(editor == null) return;

		// selected time modified
		if((e.type & 0x20) != 0){
			ITimeRangeSelection ts = editor.getSelectedRange();
			if(ts != null) {
				// Only a single point in time moves the window; a range selection leaves the table
				// as it is.
				if(!ts.isRangeSelection()){
					fContentProvider.setEventCycleRange(ts.getStartCycle(), ts.getEndCycle(), ts.getStartCycle());
					highlightEvent(ts.getStartCycle(), true);
				}
			}
		}
		
		// trace element selection modified
		if((e.type & 0x2000) != 0){
			// Rebuilds the pane's highlighted owners from the current table rows only when the
			// pane has none, so it does not overwrite a highlight set elsewhere.
			if(getPaneInfo().getHighlightedTraceElements() == null) {
				int[] index = fEventViewer.getTable().getSelectionIndices();
				if(index.length > 0) {
					highlightSelectedTraceElements(index);	
				}
			}
		}
			
		// filter modified
		if((e.type & 0x4000) != 0){
			fEventViewer.refresh();
		}
	}


    public void splitedPanesChanged(SplitedPanesEvent e) {
    	// active pane modified
    	if(e.type == 1) {
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(getTargetEditor());
			PaneInfo newPaneInfo = model == null?null:model.getActivePaneInfo();
    		updatePaneInfoListener(newPaneInfo);
    		ITimeRangeSelection ts = newPaneInfo == null?null:newPaneInfo.getTimeRangeSelection();
			if(ts != null) {
				fContentProvider.setEventCycleRange(ts.getStartCycle(), ts.getEndCycle(), ts.getStartCycle());
				highlightEvent(ts.getStartCycle(), true);
			}
    	}
    }

    /**
     * start is a cycle when iscycle is true and is then converted to the event's index; otherwise
     * it is already an event index.
     */
    protected void highlightEvent(long start, boolean iscycle) {
		ITraceEventProvider provider = getTargetTraceEventProvider();
		if(provider == null) return;
		TraceEvent ev;
		if(iscycle) {
			ev = provider.getEventByCycle(start);
			start = (ev == null)?0:ev.getIndex();
		} else {
			ev = provider.getEventByIndex(start);
		}
		if(ev == null) return;
		
		// update the highlighted traced elements in pane info
		PaneInfo paneInfo = getPaneInfo();
		if(paneInfo != null){
			// The pane highlight is set even for an event outside the loaded window.
			paneInfo.setHighlightedTraceElements(new ITraceElement[]{ev.getOwner()});
		}
		
		// The table row is selected only inside the loaded window, e.g. with indices 100 to 149
		// loaded, an event at index 160 highlights its owner in the pane but selects no row.
		if(start < fContentProvider.getStartEventIndex() || 
			start > fContentProvider.getEndEventIndex()){
			return;
		}
		fEventViewer.setSelection(new StructuredSelection(ev), true);
    }

    /**
	 * Handler for table selections.
	 */
	protected void handleSelection() {
		int[] index = fEventViewer.getTable().getSelectionIndices();
		if(index.length<=0) return;
		
		SystemProfilerEditorUIModel model = getTargetUIModel();
		PaneInfo paneInfo = model == null?null:model.getActivePaneInfo();
		if(paneInfo == null) return;
		// Detaches the pane-info listener, as dispose does, while this method changes the pane,
		// then reattaches it at the end.
		updatePaneInfoListener(null);
		// One row moves the pane to that event's cycle; several rows select the range from the
		// first to the last selected row's cycle, e.g. rows 3, 4 and 7 give cycle(row 3) to
		// cycle(row 7).
		if(index.length == 1){
			TraceEvent ev = (TraceEvent)fEventViewer.getTable().getItem(index[0]).getData();
			paneInfo.gotoCycle(ev.getCycle());
		} else {
			TraceEvent evstart = (TraceEvent)fEventViewer.getTable().getItem(index[0]).getData();
			TraceEvent evend = (TraceEvent)fEventViewer.getTable().getItem(index[index.length-1]).getData();
			paneInfo.getTimeRangeSelection().setSelection(evstart.getCycle(), evend.getCycle());
		}
		highlightSelectedTraceElements(index);
		updatePaneInfoListener(paneInfo);
	}

	private void highlightSelectedTraceElements(int[] index){
		// The set keeps each owner once, e.g. three selected events from two owners highlight two
		// elements.
		Set toHighlight = new HashSet();
		for(int i=0;i<index.length;i++){
			TraceEvent event = (TraceEvent)fEventViewer.getTable().getItem(index[i]).getData();
			toHighlight.add(event.getOwner());
		}
		
		// update the highlighted traced elements in pane info
		getPaneInfo().setHighlightedTraceElements((ITraceElement[])toHighlight.toArray(new ITraceElement[0]));
	}
    
	/**
	 * Runs on default selection; only a single selected row asks the timeline editor to bring that
	 * event into view.
	 */
	protected void broadcastHighlightEvent() {
		// This only handles single selections
		int[] index = fEventViewer.getTable().getSelectionIndices();
		if(index.length<=0) return;
		if(index.length == 1){
			TableItem[] items = fEventViewer.getTable().getSelection();
			TraceEvent ev = (TraceEvent)items[0].getData();
			ITimelineEditor editor = getTargetTimelineEditor();
			if(editor != null) {
				editor.makeEventVisible(ev);
			}
		}
	}

	/**
	 * Extends the window only when the selection already touches an edge row: Down or Page Down on
	 * the last row requests ELEMENTINCR events forward from the next index, e.g. moreEvents(150,
	 * 10, true) after index 149; Up or Page Up on row 0 requests events backward from the index
	 * before it.
	 */
	protected void handleKey(KeyEvent e) {
		Table table = fEventViewer.getTable();
		int[] index = table.getSelectionIndices();
		if(index.length<=0) return;
		TraceEvent evboundary = null;
		if((e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.PAGE_DOWN)) {
			if(index[index.length-1] == table.getItemCount()-1) {
				evboundary = (TraceEvent)fEventViewer.getTable().getItem(index[index.length-1]).getData();
				fContentProvider.moreEvents(evboundary.getIndex()+1, ELEMENTINCR, true);
			}
		} else if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.PAGE_UP) {
			if(index[0]==0) {
				evboundary = (TraceEvent)fEventViewer.getTable().getItem(index[0]).getData();
				fContentProvider.moreEvents(evboundary.getIndex()-1, ELEMENTINCR, false);
			}
		}
	}
    /**
     * Initializes this view.
     */
    private void buildInterface(Composite parent) {

        // MULTI lets handleSelection and highlightSelectedTraceElements see several rows.
        fEventViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
        Table table = fEventViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        TableLayout tlayout = new TableLayout();
		fFilteredEventsHighLightColor = table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        // Uses the column order restored from the memento when there is one, else the label
        // provider's default.
        if(fColumnIndexTags == null) {
			fLabelProvider = new TraceEventHighLightLabelProvider(); 
		} else {
			fLabelProvider = new TraceEventHighLightLabelProvider(fColumnIndexTags); 
		}
		fLabelProvider.setEnableHighLight(fHighlightedFiltedEvents);
		fLabelProvider.setHilightColor(fFilteredEventsHighLightColor);
        fSorter = new TraceEventViewerSorter();
        fContentProvider = new TraceEventRangeContentProvider(MAXELEMENTS, false);

        String table_headers[] = fLabelProvider.getColumnHeaders();
        String table_samples[] = fLabelProvider.getColumnSamples();
        int table_width[] = fLabelProvider.getColumnWidth();
        // Each column's weight is its sample text length and its minimum width comes from
        // table_width, e.g. an 8-character sample gets twice the share of a 4-character one.
        for (int i = 0; i < table_headers.length; i++) {
            TableColumn tc = new TableColumn(table, SWT.NONE);
            tc.setText(table_headers[i]);
            tlayout.addColumnData(new ColumnWeightData(
            			table_samples[i].length(),
            			table_width[i],
                        false));
        }
        table.setLayout(tlayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

		// Register to selection changes
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelection();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				broadcastHighlightEvent();
			}
		});
		// handleKey runs on both key press and key release.
		table.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				handleKey(e);
			}
			public void keyReleased(KeyEvent e) {
				handleKey(e);
			}
		});
		table.layout();
        // The providers and sorter are set here, but the input arrives later through
        // targetEditorChanged.
        fEventViewer.setLabelProvider(fLabelProvider);
        fEventViewer.setSorter(fSorter);
        fEventViewer.setContentProvider(fContentProvider);

        // Create menu and context menu
        MenuManager manager = new MenuManager();
        // The menu is emptied and filled again by fillContextMenu each time it opens.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        Menu menu = manager.createContextMenu(fEventViewer.getControl());
        fEventViewer.getControl().setMenu(menu);
        // Registering the menu and selection provider lets other contributions add to the
        // "additions" group and see the selected events.
        getSite().registerContextMenu(manager, fEventViewer);
 	    getSite().setSelectionProvider(fEventViewer);
    }

	/**
	 * Adds items to the context menu.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		// Add group for cut/paste
		manager.add(new GroupMarker("editStart")); //$NON-NLS-1$
		manager.add(fCopySelectionAction);
		manager.add(new GroupMarker("editEnd")); //$NON-NLS-1$

		// Add group for additions
		manager.add(new GroupMarker("additions")); //$NON-NLS-1$
		manager.add(new GroupMarker("additions-end")); //$NON-NLS-1$
	}

	/**
	 * Set global actions handler
	 */
	protected void setGlobalActionHandlers() {
		// Store the actions into the global action handlers
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), fCopySelectionAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);
	}
	
    
	protected void createInternalActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		IToolBarManager tbmgr = getViewSite().getActionBars().getToolBarManager();

		// create local actions
		fhighLightFilteredEventsAction = new Action("Highlight Filtered Events") { //$NON-NLS-1$
			// The selection is saved and set again around the refresh, since refreshing with new
			// colours would otherwise change the rows in view.
			public void run() {
				fLabelProvider.setEnableHighLight(isChecked());
				ISelection selection =fEventViewer.getSelection();
				fEventViewer.refresh();
				fEventViewer.setSelection(selection, true);
			}
		};
		fhighLightFilteredEventsAction.setToolTipText("Enable/disable highlighting filtered events"); //$NON-NLS-1$
		fhighLightFilteredEventsAction.setChecked(fHighlightedFiltedEvents);
		fhighLightFilteredEventsAction.setImageDescriptor(SystemProfilerUIPlugin.getDefault()
								.getImageRegistry().getDescriptor(
										"HIGHLIGHT_FILTERED_EVENTS_IMAGE")); //$NON-NLS-1$
		tbmgr.add(fhighLightFilteredEventsAction);
		
		fTrackFilterAction = new Action("Track Editor Filter") { //$NON-NLS-1$
			public void run() {
				if(isChecked()){
					fTrackFilter = true;
					// Turning tracking back on re-fetches the active filter from the manager
					// rather than reusing fTraceFilter.
					fContentProvider.setTraceFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter());
				} else {
					fTrackFilter = false;
					fContentProvider.setTraceFilter(null);
				}
				ISelection selection =fEventViewer.getSelection();
				fEventViewer.refresh();
				fEventViewer.setSelection(selection, true);
			}
		};
		fTrackFilterAction.setToolTipText("Enable/disable event filtering"); //$NON-NLS-1$
		fTrackFilterAction.setChecked(fTrackFilter);
		fTrackFilterAction.setImageDescriptor(SystemProfilerUIPlugin.getDefault()
								.getImageRegistry().getDescriptor(
										"SYNC_IMAGE")); //$NON-NLS-1$
		// Runs once so the content provider starts in the tracking state restored from the
		// memento.
		fTrackFilterAction.run();
		tbmgr.add(fTrackFilterAction);
		
		Action configAction = new ConfigureTraceEventTableAction(
				getSite().getShell(), fEventViewer);
		mmgr.add(configAction);
		// Copy and Select All both work on this one-element viewer array; they must exist before
		// setGlobalActionHandlers and fillContextMenu use them.
		StructuredViewer [] tables = new StructuredViewer[1];
		tables[0] = fEventViewer;
		fCopySelectionAction = new CopySelectionToClipboardAction( tables, false);
		fSelectAllAction = new SelectAllAction( tables );
    }
}
