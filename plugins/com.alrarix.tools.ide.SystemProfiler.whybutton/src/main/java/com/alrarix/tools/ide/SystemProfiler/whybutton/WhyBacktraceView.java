/*
 * Shows, in a workbench view, the event that was running and its reason, looked up with
 * RunningBacktracer starting from a single-cycle selection in the active timeline editor. Three
 * buttons drive it: one looks up a fresh pair, one appends the next pair back from the last listed
 * event, and one runs the whole chain in a background job that streams results into the table.
 * Each button remembers the adapted timeline editor in fLastEditor. Selecting a row then moves
 * that editor's selected range to the event, and a default selection asks it to make the event
 * visible. The table also supports Copy, Select All, dragging the selection and a context menu.
 */
package com.alrarix.tools.ide.SystemProfiler.whybutton;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class WhyBacktraceView extends TraceViewPart {

	protected SystemProfilerEditor fLastSPEditor;
	/**
	 * Set by every button press. processEventSelection needs it to be non-null before it can
	 * synchronize a row with the editor.
	 */
	protected ITimelineEditor fLastEditor;
	protected TraceEventLabelProvider fLabelProvider;
	/**
	 * Its input is an ArrayList of TraceEvent once a lookup has run. Until then it is the view
	 * site set during createPartControl, which the append path of processEvents skips because it
	 * is not an ArrayList.
	 */
	protected TableViewer fRunningBacktraceViewer;
	/**
	 * Holds the most recent chain-tracing job, so that starting a new chain cancels the one still
	 * running.
	 */
	private Job fLookupJob;
	/**
	 * Copy and Select All are built in createActions and must exist before setGlobalActionHandlers
	 * and fillContextMenu use them.
	 */
	Action fCopySelectionAction;
	Action fSelectAllAction;
	
	/**
	 * Provides labels and colours for trace event information for display in
	 * TableView. Colours are provided through IColorProvider.
	 */
	class ColourTraceEventLabelProvider extends TraceEventLabelProvider implements IColorProvider {
		public Color getForeground(Object element) {
			// Null keeps the table's default foreground for every row.
			return null;
		}
		public Color getBackground(Object element) {
			if (element instanceof TraceEvent) {
				TraceEvent ev = ((TraceEvent) element);
				// highlight kernel call exit events
				if (ev.getClassId() == 4 && ev.getEventId() == 1) {
					// Display.getCurrent is non-null only on the UI thread, which is where the
					// viewer asks for row colours.
					return Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
				}
			}
			// Null keeps the default background for every other event and for non-TraceEvent
			// elements.
			return null;
		}			
	}
	
    /**
     * Lays the view out as a two-column grid: Find and Previous share the first row, the chain
     * button spans the second row and the table spans everything below. After that it wires up the
     * actions, drag source, context menu and selection provider, in that order.
     */
    public void createPartControl(Composite parent) {
    	
    	// setup view contents
    	Composite group = createViewContents(parent);
    	group.setLayout(new GridLayout(2, false));
    	group.setLayoutData(new GridData(GridData.FILL_BOTH));

    	Button button = new Button(group, SWT.NONE);
    	button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	button.setText("Find Running/Reason");
    	button.addSelectionListener(
    			new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
						IEditorPart part = WhyBacktraceView.this.getViewSite().getWorkbenchWindow().getActivePage().getActiveEditor();
						if (part == null) {
							showMessage("Can't find editor part");
							return;
						}
						ITimelineEditor editor = part.getAdapter(ITimelineEditor.class);
						if (editor == null) {
							showMessage("Can't find timeline editor");
							return;
						}
						// Clear out table
						fRunningBacktraceViewer.setInput(new ArrayList<Object>());
						// Remembered so that later row selections synchronize with this editor,
						// even if another editor becomes active afterwards.
						fLastEditor = editor;
						// Null whenever the active editor only adapts to ITimelineEditor and is
						// not itself a SystemProfilerEditor.
						fLastSPEditor = (part instanceof SystemProfilerEditor) ? (SystemProfilerEditor) part : null;
						processEvents(editor, false);		
					}} 
    			);

    	Button again = new Button(group, SWT.NONE);
    	again.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	again.setText("Previous Running/Reason");
    	again.addSelectionListener(
    			new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
						IEditorPart part = WhyBacktraceView.this.getViewSite().getWorkbenchWindow().getActivePage().getActiveEditor();
						if (part == null) {
							showMessage("Can't find editor part");
							return;
						}
						ITimelineEditor editor = part.getAdapter(ITimelineEditor.class);
						if (editor == null) {
							showMessage("Can't find timeline editor");
							return;
						}
						// Remember the timeline editor and SP editor
						fLastEditor = editor;
						fLastSPEditor = (part instanceof SystemProfilerEditor) ? (SystemProfilerEditor) part : null;
						// With append set, processEvents reads the last element of the current
						// list as its start event, so an empty table must be refused here.
						if (fRunningBacktraceViewer.getTable().getItemCount() == 0) {
							showMessage("No event to start from");
							return;							
						}
						// True keeps the listed rows and adds the newly found pair after them.
						processEvents (editor, true);
					}} 
    			);

    	Button automatic = new Button(group, SWT.NONE);
    	GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    	gd2.horizontalSpan = 2;
    	automatic.setLayoutData(gd2);
    	automatic.setText("Trace Entire Running/Reason Chain");
    	automatic.addSelectionListener(
    			new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
						IEditorPart part = WhyBacktraceView.this.getViewSite().getWorkbenchWindow().getActivePage().getActiveEditor();
						if (part == null) {
							showMessage("Can't find editor part");
							return;
						}
						ITimelineEditor editor = part.getAdapter(ITimelineEditor.class);
						if (editor == null) {
							showMessage("Can't find timeline editor");
							return;
						}
						// Clear out table
						fRunningBacktraceViewer.setInput(new ArrayList<Object>());
						fLastEditor = editor;
						fLastSPEditor = (part instanceof SystemProfilerEditor) ? (SystemProfilerEditor) part : null;		
						// Unlike the other buttons, this returns at once, because the lookup runs
						// as a job.
						autoProcessEvents(editor);
					}} 
    			);

    	// set up the table using TraceEventLabelProvider
    	fLabelProvider = new ColourTraceEventLabelProvider();
    	// The headers, samples and widths read below are taken from this provider after its
    	// indices are set, so the table columns follow the same configuration.
    	fLabelProvider.setColumnIndices(new int[]{1, 3, 5});
		fRunningBacktraceViewer = new TableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = fRunningBacktraceViewer.getTable();
		TableLayout tlayout = new TableLayout();
		String[] table_headers = fLabelProvider.getColumnHeaders();
		String[] table_samples = fLabelProvider.getColumnSamples();
		int[] table_width = fLabelProvider.getColumnWidth();     
		// Each column's weight is the length of its sample text and its minimum width is
		// table_width[i], and it cannot be resized. For example, samples of 10 and 20 characters
		// give the second column twice the share of any spare width.
		for (int i = 0; i < table_headers.length; ++i) {
			TableColumn tc = new TableColumn(table,SWT.NONE);
			tc.setText(table_headers[i]);
			tlayout.addColumnData(new ColumnWeightData( table_samples[i].length(), table_width[i], false));
		}
        table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
    	// Configure viewer with label provider and input
    	GridData gd = new GridData(GridData.FILL_BOTH);
    	// Spans both grid columns so the table sits under both button rows.
    	gd. horizontalSpan = 2;
    	fRunningBacktraceViewer.getTable().setLayoutData(gd);
    	fRunningBacktraceViewer.getTable().addSelectionListener(
    			new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// A plain selection only moves the editor's range to the event; a default
						// selection (double-click or Enter) makes the event visible instead.
						processEventSelection(false);
					}
    				public void widgetDefaultSelected(SelectionEvent e) {
    					processEventSelection(true);
    				}
    			});    	
    	fRunningBacktraceViewer.setContentProvider(new ArrayContentProvider());
    	fRunningBacktraceViewer.setLabelProvider(fLabelProvider);
    	fRunningBacktraceViewer.setInput(getViewSite());
    	
		// setup internal actions
		createActions();

        // Routes the workbench Copy and Select All commands to this view's actions while it is
        // active.
        setGlobalActionHandlers();

        configureDragAndDrop(fRunningBacktraceViewer.getControl());

        MenuManager manager = new MenuManager();
        // The menu is emptied before each showing, so fillContextMenu rebuilds it every time.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
        	public void menuAboutToShow(IMenuManager mgr) {
        		fillContextMenu(mgr);
        	}
		});
        Menu menu = manager.createContextMenu(fRunningBacktraceViewer.getControl());
        fRunningBacktraceViewer.getControl().setMenu(menu);
        // Registering the menu lets other contributions be added into its MB_ADDITIONS group.
        getSite().registerContextMenu(manager, fRunningBacktraceViewer);
        // Tell selection provider that the viewer is it:
        getSite().setSelectionProvider(fRunningBacktraceViewer);
    }
    
    protected void createActions() {
		fCopySelectionAction= new Action("Copy") { //$NON-NLS-1$
			public void run() {
				copySelectionToClipBoard();
			}
		};
		ISharedImages sharedImages= getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
		// Uses the workbench's shared copy icon, so the action looks the same as Copy elsewhere.
		fCopySelectionAction.setImageDescriptor(sharedImages.getImageDescriptor(org.eclipse.ui.ISharedImages.IMG_TOOL_COPY));

		fSelectAllAction= new Action("Select All") { //$NON-NLS-1$
			public void run() {
				fRunningBacktraceViewer.getTable().selectAll();
			}
		};
		
    }
    
    protected void setGlobalActionHandlers() {
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), fCopySelectionAction);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);
    }
    
    protected void configureDragAndDrop(Control control) {
		// LocalSelectionTransfer carries the selection object itself within the running workbench
		// rather than serialized data.
		Transfer[] types= new Transfer[] {LocalSelectionTransfer.getTransfer()};
		// Provide dragging:
		int operations= DND.DROP_COPY;
		DragSource source= new DragSource(control, operations);
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent e) {
				// Cancels a drag when no rows are selected, so there is never an empty selection
				// to hand over.
				if (fRunningBacktraceViewer.getSelection().isEmpty()) {
					e.doit= false;
				}
			}
			public void dragSetData(DragSourceEvent e) {
				if (LocalSelectionTransfer.getTransfer().isSupportedType(e.dataType)) {
					// The selection is stored only when the drop target asks for this transfer
					// type.
					LocalSelectionTransfer.getTransfer().setSelection(fRunningBacktraceViewer.getSelection());
				}
			}
			public void dragFinished(DragSourceEvent event) {}
		});
    }
    
	protected void copySelectionToClipBoard() {
		String textData= createSelectionString();
		// An empty selection yields null, and in that case the clipboard is left unchanged.
		if (textData == null || textData.length() == 0)
			return;

		Clipboard clipboard= new Clipboard(fRunningBacktraceViewer.getControl().getDisplay());
		TextTransfer textTransfer= TextTransfer.getInstance();
		clipboard.setContents(new Object[] { textData }, new Transfer[] { textTransfer });
		// The Clipboard holds a native resource, so it is disposed as soon as the contents are
		// set.
		clipboard.dispose();
	}
	
	/**
	 * Produces a header line joined by ", ", followed by each selected row on its own
	 * CRLF-prefixed line. For example, headers Time and CPU with two selected rows give "Time,
	 * CPU\r\nt1, c1\r\nt2, c2", with no trailing line break.
	 */
	protected String createSelectionString() {
		String fieldDelimiter= ", "; //$NON-NLS-1$
		String entryDelimiter= "\r\n"; //$NON-NLS-1$
		
		StringBuffer buffer= new StringBuffer();
		IStructuredSelection selection= (IStructuredSelection)fRunningBacktraceViewer.getSelection();
		if (selection.isEmpty())
			return null;
		
		// The cast holds because the viewer's label provider is the ColourTraceEventLabelProvider
		// set in createPartControl.
		TraceEventLabelProvider labelProvider = (TraceEventLabelProvider) fRunningBacktraceViewer.getLabelProvider();
		String[] headers = labelProvider.getColumnHeaders();
		for (int i = 0; i < headers.length; i++) {
			if (i != 0)
				buffer.append(fieldDelimiter);
			buffer.append(headers[i]);
		}
		for (Iterator it= selection.iterator(); it.hasNext();) {
			Object entry= it.next();
			buffer.append(entryDelimiter);
			for (int i = 0; i < headers.length; i++) {
				if (i != 0)
					buffer.append(fieldDelimiter);					
				buffer.append(labelProvider.getColumnText(entry, i));				
			}
		}
		return buffer.toString();
	}

	protected void fillContextMenu(IMenuManager manager) {
		// Copy is placed between edit markers, and the MB_ADDITIONS markers receive items
		// contributed through the menu registered in createPartControl.
		manager.add(new GroupMarker("editStart"));
		manager.add(fCopySelectionAction);
		manager.add(new GroupMarker("editStart"));
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS + "-end"));
	}
	
	/**
	 * Needs a zero-length range, meaning a single cycle, in the editor. Otherwise it empties the
	 * table and reports the problem. It then binds a fresh, empty results list as the viewer input
	 * and lets a user job fill that list through backtracer callbacks.
	 */
	protected void autoProcessEvents(final ITimelineEditor editor) {
		final ArrayList<TraceEvent> results = new ArrayList<TraceEvent>();
		TraceEvent startEvent = null;
		if (startEvent == null) {
			final ITimeRangeSelection range = editor.getSelectedRange();
			if (range == null || 
					range.getStartCycle() != range.getEndCycle()) {
				fRunningBacktraceViewer.setInput(results);
				showMessage("Bad range");
				return;
			}
			startEvent = editor.getEventProvider().getEventByCycle(range.getStartCycle());
		}
		if (fLookupJob != null)
			fLookupJob.cancel();
		// The input is bound before the job starts, so each refresh in the listener shows the
		// events appended to this same list.
		fRunningBacktraceViewer.setInput(results);
		
		// Copied into final locals so the job's anonymous class can capture them.
		final long cycle = startEvent.getCycle();
		final int cpu = startEvent.getCPU();
		
		// Create a job to put this operation on a background thread, allowing the UI to remain responsive
		fLookupJob = new Job("Running execution backtrace") {
			protected IStatus run(IProgressMonitor monitor) {
				RunningBacktracer backtracer = new RunningBacktracer(editor
						.getEventProvider());
				// create a listener to be called back with the events
				// found by extractRunningReasonBacktrace
				RunningBacktracer.IBacktraceListener listener = new RunningBacktracer.IBacktraceListener() {					
					// Invoked from the job thread each time the backtracer reports a batch of
					// events. syncExec blocks that thread until the batch has been appended.
					public void runningReasonLocated(final TraceEvent[] events) {
						// Append and refresh on the UI thread, where the viewer input is also read
						fRunningBacktraceViewer.getControl().getDisplay().syncExec(new Runnable() {
							public void run() {
								results.addAll(Arrays.asList(events));
								fRunningBacktraceViewer.refresh();
							}
						});				
					}
				};
				// Passing the monitor lets the backtracer see a cancel request on the job. An OK
				// status is returned whatever it found.
				backtracer.extractRunningReasonBacktrace(cycle, cpu, monitor, listener);
				return new Status(Status.OK, WhyButtonPlugin.getId(),
						Status.OK, "OK", null); //$NON-NLS-1$										
			}
		};
		// Marks the job as user-initiated, so the workbench shows its progress to the user.
		fLookupJob.setUser(true);
		IWorkbenchSiteProgressService siteService = getSite()
			.getAdapter(IWorkbenchSiteProgressService.class);
		// A delay of 0 starts the job immediately; the flag asks the site to show a half-busy
		// cursor while it runs.
		siteService.schedule(fLookupJob, 0, true);		
	}

	/**
	 * Looks up one running/reason pair. When appending, it starts from the last listed event;
	 * otherwise it starts from the editor's single-cycle selection. The lookup blocks under a busy
	 * cursor. For example, with 2 listed rows sizein is 2, a found pair makes 4 rows, and the new
	 * last row becomes the next start.
	 */
	protected void processEvents(final ITimelineEditor editor, boolean append_results) {
		final ArrayList<TraceEvent> results = new ArrayList<TraceEvent>();
		TraceEvent startEvent = null;
		Object input = fRunningBacktraceViewer.getInput();
		// if we are appending and the viewer has a valid input, the last item of the
		// results is the start event
		if (input != null && append_results && input instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<TraceEvent> input_list = (ArrayList<TraceEvent>) input;
			results.addAll(input_list);				
			// The last row is the oldest point reached so far, so the next lookup continues back
			// from it.
			startEvent = results.get(results.size() - 1);
		}
		// not appending, so use start event from the current selected range
		if (startEvent == null) {
			final ITimeRangeSelection range = editor.getSelectedRange();
			if (range == null || 
					range.getStartCycle() != range.getEndCycle()) {
				showMessage("Bad range");
				return;
			}
			startEvent = editor.getEventProvider().getEventByCycle(range.getStartCycle());
		}
		
		// Measured after the old rows are copied, so the comparison below detects only events
		// added by this lookup.
		final int sizein = results.size();
		final long cycle = startEvent.getCycle();
		final int cpu = startEvent.getCPU();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				RunningBacktracer backtracer = new RunningBacktracer(editor
						.getEventProvider());
				TraceEvent[] events = backtracer.extractRunningAndReason(
						cycle, cpu, monitor);
				if (monitor.isCanceled())
					throw new InterruptedException();
				// A null array, or a null second element, counts as no pair found and leaves
				// results unchanged.
				if (events != null && events[1] != null) {
						results.addAll(Arrays.asList(events));
				}
			}
		};
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			// This blocks until the runnable finishes, so results is complete when read below.
			// A failed or cancelled lookup is reported and stops here.
			progressService.busyCursorWhile(runnable);
		} catch (InterruptedException e1) {
			showMessage("Lookup cancelled");
			return;
		} catch (Exception e1) {
			// Unwraps the runnable's own exception from InvocationTargetException, so the message
			// shows the real cause.
			Throwable cause = (e1 instanceof InvocationTargetException && e1.getCause() != null) ? e1.getCause() : e1;
			showMessage("Exception during processing " + cause);
			return;
		}
		// extractRunningAndReason has updated results with any events it has found
		if (sizein == results.size()) {
			showMessage("End of chain detected");
		}
		else {
			// Sets the new list instance as the input, which replaces the old rows with the old
			// rows plus the new pair.
			fRunningBacktraceViewer.setInput(results);			
		}
	}
	
	/**
	 * Synchronizes the editor remembered by the last button press with the first selected row.
	 */
	protected void processEventSelection(boolean highlightEvent) {
		if (fLastEditor == null) {
			showMessage("No editor to synchronize with");
			return;
		}
		// synchronize time selection range in last selected editor to give a visual feed back as to where the event is
		
		TraceEvent ev = null;
		try {
			IStructuredSelection selection = (IStructuredSelection) fRunningBacktraceViewer.getSelection();
			// Only the first selected element is used, even when several rows are selected. The
			// cast sits in the try so that a non-TraceEvent element is reported instead of
			// failing.
			ev = (TraceEvent) selection.getFirstElement();
		}
		catch (Exception ex) {
			showMessage("Exception during processing " + ex.getMessage());
			return;
		}
		
		if (highlightEvent) {
			fLastEditor.makeEventVisible(ev);
		}
		else {
			// A zero-length range at the event's cycle has the same shape the buttons accept as a
			// start, so pressing Find next starts from this row's event.
			final ITimeRangeSelection range = new TimeRangeSelection(fLastEditor.getEventProvider(), ev.getCycle(), ev.getCycle());
			fLastEditor.setSelectedRange(range);			
		}
	}
	
	protected void showMessage(String message) {
		// Opens a modal information dialog on the view's shell, which blocks the caller until it
		// is dismissed.
		MessageDialog.openInformation(fRunningBacktraceViewer.getControl()
				.getShell(), "Why Button", //$NON-NLS-1$
				message);
	}
	
    public void setFocus() {
    	fRunningBacktraceViewer.getControl().setFocus();
    }

}
