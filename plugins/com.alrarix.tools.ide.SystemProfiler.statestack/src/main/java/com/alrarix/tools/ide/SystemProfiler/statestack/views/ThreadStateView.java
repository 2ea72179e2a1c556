/*
 * Provides an Eclipse view that shows the thread states found at the start of the target editor's
 * selected range. The refresh action runs a ThreadStateGatherer through runRefreshJob. An updater
 * then hands the gatherer to a tree of state queues on the left. Selecting queues in that tree
 * fills the table on the right with each contained element and the union of its state names.
 * Activating a row in that table asks the timeline editor to show the event that put the element
 * in the state. A listener on the target's active PaneInfo refreshes both viewers, and the sash
 * orientation is saved to and restored from a memento.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.statestack.ThreadStatePlugin;
import com.alrarix.tools.ide.SystemProfiler.statestack.core.StateQueue;
import com.alrarix.tools.ide.SystemProfiler.statestack.core.ThreadStateGatherer;
import com.alrarix.tools.ide.SystemProfiler.statestack.ui.StateQueueContentProvider;
import com.alrarix.tools.ide.SystemProfiler.statestack.ui.StateQueueLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CopySelectionToClipboardAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SelectAllAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart;
import com.alrarix.tools.utils.TimeFmt;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class ThreadStateView extends TraceViewPart {
	SashForm rootSashForm;
	/**
	 * Default orientation. init may replace it with the value from the memento before buildUI
	 * reads it to create the sash.
	 */
	int initialOrientation = SWT.HORIZONTAL;
	Composite tableGroup;

	TreeViewer stateViewer;
	TreeColumn[] stateViewerColumns;

	TableViewer queueViewer;

	Action refreshTableAction;
	Action setHorizontalOrientation;
	Action setVerticalOrientation;
	Action selectAllAction;
	Action copySelectionAction;

	/**
	 * Assigned by the background worker once gathering finishes. The updater runnable then makes
	 * it the tree's input.
	 */
	ThreadStateGatherer fThreadStateGatherer;
	/**
	 * Start of the gathered range in nanoseconds. A value of -1 means no gathered time, and
	 * getExtraContentDetails then adds no text.
	 */
	long fStartNS;
	/**
	 * Remembered so the listener can be detached when the target editor changes or the view is
	 * disposed.
	 */
	PaneInfo fActivePaneInfo;
	
	IPaneInfoListener paneInfoListener = new IPaneInfoListener() {
	 
		public void infoChanged(PaneInfoEvent e) {
			// Only events whose type has this bit set cause a refresh. Both viewers redraw from
			// their current input without gathering again.
			if ((e.type & 0x4000) != 0) {
				queueViewer.refresh();
				stateViewer.refresh();
			}
		}
	};
	
	/**
	 * the constructor.
	 */
	public ThreadStateView() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public void createPartControl(Composite parent) {
	   
	    Composite root = createViewContents(parent);
		
		// The order matters: makeActions reads rootSashForm's orientation and hands stateViewer
		// and queueViewer to the copy and select-all actions, so the widgets must exist first. The
		// action bars and global handlers register the action fields, so they must come after
		// makeActions, or they would see null.
		buildUI(root);
		makeActions();
		contributeToActionBars();
		setGlobalActionHandlers();

		setTraceViewType( 1 );
	}
	
	public void dispose() {
		// Detach first so the pane info no longer calls back into viewers that are being disposed.
		if (fActivePaneInfo != null) {
			fActivePaneInfo.removeListener(paneInfoListener);
			fActivePaneInfo = null;
		}
		super.dispose();
	}
	/*
	 * Builds the widget tree.
	 */
	private void buildUI(Composite parent) {

		// 2 column sash form
		rootSashForm = new SashForm(parent, initialOrientation);
		rootSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// left list of event table by thread
		tableGroup = new Composite(rootSashForm, SWT.NONE);
		tableGroup.setLayout(new FillLayout());
		tableGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create main state viewer
		createStateTable(tableGroup);
		
		// right list of events in queue
		// UI will get set by selection from table above
		Composite detailsGroup = new Composite(rootSashForm, SWT.NONE);
		detailsGroup.setLayout(new FillLayout());
		detailsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create details display table
		createQueueTable(detailsGroup);
		
		// force 1:3 width between the two tables
		rootSashForm.setWeights(new int[] {1, 3 });
	}

	/** 
	 * Sets the primary thread state tree table 
	 * 
	 * @param parent
	 */
	public void createStateTable(Composite parent) {
		// SWT.MULTI lets several queues be selected at once, and updateQueueList merges their
		// elements into one table.
		stateViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		
		Tree table = stateViewer.getTree();
		TableLayout tableLayout = new TableLayout();
		StateQueueLabelProvider lp = new StateQueueLabelProvider();
		StateQueueContentProvider cp = new StateQueueContentProvider();
		String[] tableHeaders = lp.getColumnHeaders();
		stateViewerColumns = new TreeColumn[tableHeaders.length];
		for (int i = 0; i < tableHeaders.length; i++) {
			// The column weight is the header length, doubled for the first column. "State" (5)
			// gets 10 and "Count" (5) gets 5, so the state column takes about two thirds of the
			// width.
			tableLayout.addColumnData(new ColumnWeightData(
					(i == 0 ? 2 : 1) * tableHeaders[i].length()));
			stateViewerColumns[i] = new TreeColumn(table, SWT.NONE);
			stateViewerColumns[i].setText(tableHeaders[i]);
		}

		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		stateViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change rebuilds the right-hand table from all selected items.
				// updateQueueList casts every item to StateQueue.
				IStructuredSelection selection = (IStructuredSelection) stateViewer.getSelection();
				Object[] queueItems = selection.toArray();
				updateQueueList(queueItems);
			}
		});
		
		// No input is set here. The tree stays empty until the refresh updater calls setInput with
		// a gatherer.
		stateViewer.setContentProvider(cp);
		stateViewer.setLabelProvider(lp);
		// A plain ViewerSorter orders rows by their label text, which is the state name from
		// StateQueueLabelProvider.getText.
		stateViewer.setSorter(new ViewerSorter());

	}

	/** 
	 * Sets the event list for the selected thread  
	 * 
	 * @param parent
	 */
	public void createQueueTable(Composite parent) {
		queueViewer = new TableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = queueViewer.getTable();
		TableLayout tableLayout = new TableLayout();

		TableColumn eventTableColumn = new TableColumn(table, SWT.NONE);
		eventTableColumn.setText("Thread");
		// Both columns get equal weight, so they split the table width evenly.
		tableLayout.addColumnData(new ColumnWeightData(1));
		
		TableColumn statesColumn = new TableColumn(table, SWT.NONE);
		statesColumn.setText("States");
		tableLayout.addColumnData(new ColumnWeightData(1));
		
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		table.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
				// widgetDefaultSelected fires on a double-click or on Enter, not on a simple
				// selection.
				highlightSelectedThread();
			}
		});
		

		ArrayContentProvider cp = new ArrayContentProvider();
		queueViewer.setContentProvider(cp);
		
		queueViewer.setLabelProvider(new QueueViewerLabelProvider());
	}
	
	
	
	/**
	 * Jumps to when the thread was the currently selected item
	 */
	protected void highlightSelectedThread() {
		// Only the first selected state queue is used when looking up the reason event, even if
		// several are selected.
		IStructuredSelection selection = (IStructuredSelection) stateViewer.getSelection();
		Object o = selection.getFirstElement();
		
		if((o instanceof StateQueue) == false) {
			return;
		}
		
		StateQueue queueItem = (StateQueue) o;
		
		// find the trace event in the current editor that this item represents
		selection = (IStructuredSelection) queueViewer.getSelection();
		o = selection.getFirstElement();
		
		// the queue table holds display data wrapping the trace element
		if(o instanceof QueueElementDisplayData) {
			// Rows in the queue table are QueueElementDisplayData wrappers, so they are unwrapped
			// to the trace element before the lookup.
			o = ((QueueElementDisplayData) o).getElement();
		}
		
		if((o instanceof ITraceElement) == false) {
			return;
		}
		
		ITraceElement element = (ITraceElement) o;
		// Asks the chosen queue why this element is in its state. Only a TraceEvent result can be
		// shown in the timeline, and any other result ends the method.
		o = queueItem.getElementReason(element);
		
		if((o instanceof TraceEvent) == false) {
			return;
		}
		
		// With no target timeline editor, the double-click does nothing.
		ITimelineEditor tle = getTargetTimelineEditor();
		if(tle != null) 
			tle.makeEventVisible((TraceEvent) o);
		
	}

	/** 
	 * Fills the queue table with the elements of the given state queues
	 * together with the states each element is in.
	 */
	protected void updateQueueList(Object[] queues) {
		
		// maps elements to a list of states
		Map<ITraceElement, QueueElementDisplayData> displayData = new LinkedHashMap<ITraceElement, QueueElementDisplayData>();
		
		// A null entry yields an empty element array, so the inner loop never reaches the calls on
		// queue.
		for (int i = 0; i < queues.length; i++) {
			StateQueue queue = (StateQueue) queues[i];
			
			ITraceElement[] elements = queue == null ? new ITraceElement[0] : queue.getContainedElements();
			
			for (int j = 0; j < elements.length; j++) {
				// The map is keyed by element, so an element found in several selected queues gets
				// one row that gathers all their states. LinkedHashMap keeps rows in the order
				// elements were first seen.
				QueueElementDisplayData data = displayData.get(elements[j]);
				if(data == null) {
					data = this.new QueueElementDisplayData(elements[j]);
					displayData.put(elements[j], data);
				}
				
				// Parent states are added before the queue's own name, so the states read from
				// outer to inner. Because the set is a LinkedHashSet, a state reached through two
				// queues appears once, at its first position.
				data.addStates(queue.getParentStates());
				data.addState(queue.getStateKeyName());
				
				// Find any sub-queue for this item (i.e. SYSCALL->NANOSLEEP) and add items accordingly
				addChildQueueStates(data, elements[j], queue.getAllSubQueues());
			}
		}
		
		// add the list in as the content
		queueViewer.setInput(displayData.values());
		
		// if list is not empty, make top item selected
		if(!displayData.isEmpty()) { 
			// Selects the first row inserted, which is the first element of the first selected
			// queue.
			queueViewer.setSelection(new StructuredSelection(displayData.values().iterator().next()));
		}
	}

	/**
	 * Recursively adds sub-queue state names to a state list
	 * 
	 * @param data
	 * @param element
	 * @param childQueues
	 */
	private void addChildQueueStates(QueueElementDisplayData data, ITraceElement element, StateQueue[] childQueues) {
		// Descends only into sub-queues that contain the element, using equals through
		// Arrays.asList(...).contains. For example, an element in SYSCALL and in its sub-queue
		// NANOSLEEP gains "NANOSLEEP", and the search then goes one level deeper; sub-queues that
		// lack it are skipped with their subtrees.
		for(int i = 0; i < childQueues.length; i++) {
			if(Arrays.asList(childQueues[i].getContainedElements()).contains(element)) { 
				data.addState(childQueues[i].getStateKeyName());
				addChildQueueStates(data, element, childQueues[i].getAllSubQueues());
			}
		}
		
	}

	/**
	 * Quick label provider to display the element and its corresponding states
	 */
	public class QueueViewerLabelProvider 
		extends BaseLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object obj, int column) {
			return null;
		}

		/**
		 * Column 0 shows the element's toString and column 1 shows its comma-joined states. Any
		 * other object or column gets null.
		 */
		public String getColumnText(Object obj, int column) {
			
			if((obj instanceof QueueElementDisplayData) == false) {
				return null;
			}
			
			QueueElementDisplayData data = (QueueElementDisplayData) obj;
			
			switch(column) {
			case 0:
				return data.getElement().toString();
			case 1:
				return data.getStatesString();
			}
			return null;
		}
	}
	
	/**
	 * One row of the queue table: a trace element plus the ordered, duplicate-free names of the
	 * states it was found in.
	 */
	public class QueueElementDisplayData {
		private ITraceElement element;
		private Set<String> states;
		
		public QueueElementDisplayData(ITraceElement element) {
			this.element = element;
			
			states = new LinkedHashSet<String>();
		}
		
		public void addState(String state) {
			states.add(state);
		}
		
		public void addStates(Collection<String> states) {
			// The parameter shadows the field, so this.states is needed to reach the set.
			this.states.addAll(states);
		}
		
		public ITraceElement getElement() {
			return element;
		}
		
		/**
		 * Returns the live set, so changes by callers show up in later labels.
		 */
		public Set<String> getStates() {
			return states;
		}
		
		/**
		 * Joins the states in insertion order with ", ". For example, {"SYSCALL", "NANOSLEEP"}
		 * gives "SYSCALL, NANOSLEEP", and an empty set gives "".
		 */
		public String getStatesString() {
			StringBuffer buf = new StringBuffer();
			for (String state : states) {
				if(buf.length() != 0) {
					buf.append(", ");
				}
				buf.append(state);
			}
			return buf.toString();
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart#currentEditorChanged(com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor)
	 */
	protected void currentEditorChanged(SystemProfilerEditor newCurrentEditor) {
		// Refresh is only offered while a current editor exists.
		if (newCurrentEditor == null) {
			refreshTableAction.setEnabled(false);
		} else {
			refreshTableAction.setEnabled(true);
		}
	}
	
  protected void targetEditorChanged( SystemProfilerEditor newEditor ){
    
    // Moves the listener from the old pane info to the new target's one, so only one PaneInfo ever
    // holds it.
    if (fActivePaneInfo != null) {
    	fActivePaneInfo.removeListener(paneInfoListener);
    	fActivePaneInfo = null;
    }
    if (newEditor != null) {
	    SystemProfilerEditorUIModel model = getTargetUIModel();
		// If there is no UI model, no pane info is tracked and pane events will not refresh the
		// viewers.
		fActivePaneInfo = model != null ? model.getActivePaneInfo() : null;
		if (fActivePaneInfo != null) {
			fActivePaneInfo.addListener(paneInfoListener);
		}
    }
    // Clears the start time so the content description drops it until the next refresh finishes.
    fStartNS = -1;
  }

  protected String getExtraContentDetails(){
    StringBuffer buffer = new StringBuffer();
    if (fStartNS != -1) {
      buffer.append("at time " + TimeFmt.toString(fStartNS));
    }    
    return buffer.toString();
  } 

  /* (non-Javadoc)
   * 
   * Add action buttons here to access different parts of the interface
   * 
   */
  private void contributeToActionBars() {
		// The local pull-down gets the orientation radio actions and the toolbar gets the refresh
		// action.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(new Separator());

		manager.add(setHorizontalOrientation);
		manager.add(setVerticalOrientation);
		
		manager.add(new Separator());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshTableAction);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setGlobalActionHandlers() {
		// Workbench Copy and Select All are routed to the actions that cover both viewers.
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copySelectionAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
	}

	private void makeActions() {
		// refresh table action
		refreshTableAction = new Action("Get Thread State") {
			public void run() {
				// Retargets the view to the current editor before reading the timeline editor and
				// event provider from that target.
				setTargetEditor(getCurrentEditor());
				final ITimelineEditor tle = getTargetTimelineEditor();
				final ITraceEventProvider eventProvider = getTargetTraceEventProvider();
				if (tle != null && eventProvider != null) {
				    // The start cycle is captured once, so the worker and the updater both use the
				    // same cycle even if the selection changes during the job.
				    final long  startCycle = tle.getSelectedRange().getStartCycle();
					//create the runnable which gathers the stack information
				    IRunnableWithProgress worker = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						    // A new gatherer is built on each run. The field is replaced only
						    // after gathering returns, so the tree keeps its old input until the
						    // updater runs.
						    ThreadStateGatherer gatherer = new ThreadStateGatherer(eventProvider);
						    gatherer.getStateInformation(startCycle, monitor);
						    fThreadStateGatherer = gatherer;
						}
				    };
					//create the runnable which updates the stack information
					Runnable updater = new Runnable () {
					    public void run () {
						    // setInput makes StateQueueContentProvider.inputChanged store the new
						    // gatherer, and the tree rebuilds from its queues.
						    stateViewer.setInput(fThreadStateGatherer);
					        fStartNS = TraceUtil.cycle2ns(startCycle, eventProvider, true);
					        updateContentDescription();
			                refreshTableAction.setEnabled(true);
					    }						 
		            };
				    // Disabled while the job runs so runs do not overlap; the updater turns it
				    // back on.
				    refreshTableAction.setEnabled(false);
				    runRefreshJob(worker,updater);
				} else {
					// Without a timeline editor or an event provider, the user gets an error
					// dialog instead.
					needEditorMessage();
				}
			}
		};

		refreshTableAction.setToolTipText("Get current thread state");
		refreshTableAction.setImageDescriptor(ThreadStatePlugin.getDefault().getImageRegistry().getDescriptor("REFRESH"));
		
		// The two radio actions clear each other's check by hand when run.
		setHorizontalOrientation = new Action("Horizontal View Orientation", Action.AS_RADIO_BUTTON) {
			public void run() {
				rootSashForm.setOrientation(SWT.HORIZONTAL);
				rootSashForm.layout();
				
				setVerticalOrientation.setChecked(false);
			}
		};
		// The initial check follows the sash's actual orientation, which may have come from the
		// memento.
		setHorizontalOrientation.setChecked(rootSashForm.getOrientation() == SWT.HORIZONTAL);
		
		setVerticalOrientation = new Action("Vertical View Orientation", Action.AS_RADIO_BUTTON) {
			public void run() {
				rootSashForm.setOrientation(SWT.VERTICAL);
				rootSashForm.layout();
				
				setHorizontalOrientation.setChecked(false);
			}
		};
		setVerticalOrientation.setChecked(rootSashForm.getOrientation() == SWT.VERTICAL);
		
		StructuredViewer[] viewers = new StructuredViewer[] {
				stateViewer, queueViewer
		};
		copySelectionAction = new CopySelectionToClipboardAction(viewers, true);
		selectAllAction = new SelectAllAction(viewers);
	}

	/**
	 * This method error message if no current editor
	 */
	public void needEditorMessage() {
		MessageDialog.openError(getSite().getShell(),
				"Missing editor selection",
				"You must have an open and selected trace editor for this option to work.");
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		stateViewer.getControl().setFocus();
	}

	//---------------------------------------------------------------------------
	//------------------------State handling methods//
	//Says the names for persisiting the view state
	final String ORIENTATION_KEY = "ORIENTATION";

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		super.init(site, memento);        
		// A null memento means there is no saved state, so the default horizontal orientation
		// stays.
		if (memento == null) {
			return;
		}
		//get the orientation
		Integer intValue = memento.getInteger(ORIENTATION_KEY);
		if (intValue != null) {
			// The stored integer is passed unchanged as the SashForm style in buildUI.
			initialOrientation = intValue.intValue();
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		//memo the orientation
		memento.putInteger(ORIENTATION_KEY, rootSashForm.getOrientation());
		// The orientation is read from rootSashForm, so this needs the controls from
		// createPartControl.
		super.saveState(memento);
	}
}
