/*
 * Eclipse view that counts how often each chosen trace condition occurs in the trace of a timeline
 * editor, shown as a sortable table on one tab and as a per-bucket composite graph with a colour
 * legend on another. A part listener follows the workbench: updatePart takes a part that is or
 * adapts to ITimelineEditor, stores it in editorPart and partnerPart, and enables the gathering
 * actions. The Refresh action has the shared ConditionStatsGatherer gather over the whole trace or
 * over the selected (else visible) range. refreshTables then rebuilds the table and the graph from
 * the gatherer's conditions and buckets. Condition removals in the condition manager, table
 * configuration and changes to the division count all lead back to refreshTables, and graph
 * colours live in a cache disposed with the view.
 */
package com.alrarix.tools.ide.trace.statistics.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.SWTSync;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.ConditionContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.ConditionLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.ConfigureConditionDialog;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.trace.statistics.ConditionStatsContentProvider;
import com.alrarix.tools.ide.trace.statistics.ConditionStatsGatherer;
import com.alrarix.tools.ide.trace.statistics.ConditionStatsLabelProvider;
import com.alrarix.tools.ide.trace.statistics.ConditionStatsViewerSorter;
import com.alrarix.tools.ide.trace.statistics.TraceStatisticsPlugin;
import com.alrarix.tools.ide.trace.statistics.TraceStatsReportGenerator;
import com.alrarix.tools.swt.GraphCanvas;
import com.alrarix.tools.swt.IGraphCanvasAction;
import com.alrarix.tools.swt.IGraphCanvasAxisLabelProvider;
import com.alrarix.tools.swt.IGraphCanvasData;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.part.ViewPart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one gatherer, one graph and one table viewer at a time; the table widget itself is
 * recreated on every refreshTables call.
 */
public class ConditionStatisticsView extends ViewPart {
	
	/**
	 * View title read once the controls exist; updatePart appends the tracked editor's title to it
	 * and restores it when no editor is tracked.
	 */
	private String baseTitle;
	/**
	 * The currently monitored timeline editor part
	 */
	ITimelineEditor editorPart;
	/**
	 * The currently monitored timeline editor part
	 */
	IWorkbenchPart partnerPart;
	/**
	 * Listener to the part service
	 */
	private IPartListener partListener;
	/**
	 * Condition manager
	 */
	IConditionManager fConditionManager;
	/**
	 * Condition listener
	 */
	private IConditionChangeListener fConditionChangeListener;
	
	/**
	 * UI: Composite containing tables for event counts
	 */
	Composite tableGroup;
	
	/**
	 * UI: Table for condition/event count
	 */
	TableViewer eventViewer;
	
	/**
	 * UI: Table columns
	 */
	TableColumn[] eventTableColumns;
	
	/**
	 * Number of time buckets the gatherer splits the range into; the Set divisions action only
	 * accepts values above zero and copies each new value into the gatherer.
	 */
	int fTimeDivisions = 100;
	
	/**
	 * Title of the part the last gathering ran on, shown in the status line; null until the first
	 * refresh.
	 */
	String fCurrentStatsFile;
	/**
	 * Range used by the last selection-mode gathering, or null after a global gathering; it
	 * decides both the status line text and the graph's x-axis labels.
	 */
	ITimeRangeSelection fCurrentStatsRange;
		
	/**
	 * The stats gatherer for this view
	 */
	ConditionStatsGatherer fCondStatsGatherer = new ConditionStatsGatherer();
	
	/**
	 * Graph colours by RGB, disposed with the view
	 */
	private final Map fColorCache = new HashMap();
	
	/**
	 * UI: Event graph
	 */
	GraphCanvas eventGraph;
	
	
	/**
	 * UI: Event graph label
	 */
	Composite eventGraphLegend;
	
	/**
	 * The actions for this view
	 */
	private Action makeReportAction;
	private Action configureTableContentsAction;
	private Action configureConditionsAction;
	Action refreshTableAction; 
	Action globalToggleAction;  
	Action setTimeDivisionsAction;  

	/**
	 * Graph context action tied to the bucket under the pointer: updateSelection records that
	 * bucket's cycle span, and run either selects it in the editor or, when built with zoomelement
	 * true, makes it the visible range. createGraph adds two instances, Highlight and Jump.
	 */
	static class ConditionGraphHighlightAction extends Action implements IGraphCanvasAction {
		boolean fZoomElement;
		long startcycle, endcycle;
		
		final ConditionStatisticsView view;
		
		public ConditionGraphHighlightAction(ConditionStatisticsView tsv, String text, boolean zoomelement) {
			super(text);
			view = tsv;
			fZoomElement = zoomelement;
		}
		/**
		 * Builds the range from the cycles last stored by updateSelection, on the tracked editor's
		 * event provider.
		 */
		public void run() {
			if (view.editorPart == null) {
				view.needEditorMessage();
				return;
			}
			TimeRangeSelection range = new TimeRangeSelection(view.editorPart.getEventProvider(), startcycle, endcycle);
			if(fZoomElement) {
				view.editorPart.setVisibleRange(range);
			} else {
				view.editorPart.setSelectedRange(range);
			}
		}
		/**
		 * Disabled when the pointer is not over graph data; otherwise pt.x is read as a bucket
		 * index, which matches the x values ConditionGraphData gives its points, and the gatherer
		 * maps it to cycles.
		 */
		public void updateSelection(GraphCanvas graph, IGraphCanvasData gd, Point pt) {
			if(gd == null || pt == null) {
				setEnabled(false);
			} else {
				setEnabled(true);
			 	startcycle = view.fCondStatsGatherer.getBucketStartCycle(pt.x);
			 	endcycle = view.fCondStatsGatherer.getBucketEndCycle(pt.x);
			}
		}
	}
	
	/**
	 * One graph series per condition, copying the gatherer's per-bucket counts when built; x is
	 * the bucket index and y is the count cast to int.
	 */
	class ConditionGraphData implements IGraphCanvasData {
		int fConditionIndex;
		ITraceEventCondition fCondition;
		Point[] fPoints;
		
		ConditionGraphData(int conditionindex) {
			fConditionIndex = conditionindex;
			// The index points into the gatherer's current condition array, so a series must be
			// built right after that array is read, as refreshTables does.
			fCondition = fCondStatsGatherer.getConditions()[fConditionIndex];
			fPoints = new Point[fCondStatsGatherer.getNumberOfBuckets()];
			for(int i = 0; i < fCondStatsGatherer.getNumberOfBuckets(); i++) {
				fPoints[i] = new Point(i, (int) fCondStatsGatherer.getConditionStatistics(fCondition, i));
			}
		}
		
		public Point getIndexRange() {
			return new Point(0, fCondStatsGatherer.getNumberOfBuckets());
		}
		/**
		 * Scans every point for the lowest and highest count; counts 3, 0, 7 give (0, 7). The y of
		 * the result is what ConditionGraphLabelProvider uses for the top of the axis.
		 */
		public Point getDataRange() {
			int maxy = fPoints[0].y;
			int miny = fPoints[0].y;
			for(int i = 1; i < fPoints.length; i++) {
				maxy = Math.max(maxy, fPoints[i].y);
				miny = Math.min(miny, fPoints[i].y);
			}
			return new Point(miny, maxy);
		}
		public Point [] getGraphData() {
			return fPoints;
		}
		public String getLabel() {
			return fCondition.getConditionName();
		}
		/**
		 * Derives a colour from the condition's position: one channel, chosen by index modulo 3,
		 * is set to index*255/count and the other two stay at 255. With three conditions, index 0
		 * gives (0,255,255), index 1 gives (255,85,255) and index 2 gives (255,255,170).
		 */
		public Color getColor() {
			int count = fCondStatsGatherer.getConditions().length;
			// With no conditions, white is returned and the division by count below is never
			// reached.
			if(count == 0) return getCachedColor(255, 255, 255);
			int grey = fConditionIndex * 255 / count;
			int red = (fConditionIndex % 3) == 0 ? grey:255;
			int green = (fConditionIndex % 3) == 1 ? grey:255;
			int blue = (fConditionIndex % 3) == 2 ? grey:255;
			// Colours are shared through the view's cache and disposed with the view.
			return getCachedColor(red, green, blue);
		}
	}
	
	/**
	 * Provides an axis labels for a graph
	 */
	class ConditionGraphLabelProvider implements IGraphCanvasAxisLabelProvider {
		ITraceEventProvider fEventProvider;
		/**
		 * The range of statistics displayed
		 */
		ITimeRangeSelection fStatsTimeRange;
		/**
		 * The height of the uppermost graph element
		 */
		int fMaxValue;

		/**
		 * Construct using the data graphs about to be displayed
		 */
		public ConditionGraphLabelProvider (ITraceEventProvider provider, ITimeRangeSelection timerange, IGraphCanvasData [] data) {
			// The y-axis top is the largest maximum over all series, so every series fits under
			// one label; series maxima of 4 and 9 give a label of 9.
			fEventProvider = provider;
			fMaxValue = 0;
			for(int i = 0; i < data.length; i++) {
				fMaxValue = Math.max(data[i].getDataRange().y, fMaxValue);
			}
			fStatsTimeRange = timerange;
		}
		/**
		 * Both x-axis labels convert the range's cycle bounds to nanoseconds through the event
		 * provider and format them; they return null until both a range and a provider are known.
		 */
		public String getXAxisMinLabel() {
			if(fStatsTimeRange == null || fEventProvider == null) return null;
			long ns = TraceUtil.cycle2ns (fStatsTimeRange.getStartCycle(), fEventProvider, true);
			return TimeFmt.toString(ns, 6);
		}
		public String getXAxisMaxLabel() {
			if(fStatsTimeRange == null || fEventProvider == null) return null;
			long ns = TraceUtil.cycle2ns (fStatsTimeRange.getEndCycle(), fEventProvider, true);
			return TimeFmt.toString(ns, 6);
		}
		/**
		 * The y-axis is always labelled from zero, whatever the lowest count is.
		 */
		public String getYAxisMinLabel() { return "0"; }
		public String getYAxisMaxLabel() { return Integer.toString(fMaxValue); }
		public String getXAxisLabel() { return null; }
		public String getYAxisLabel() { return null; }
		public String getTitle() { return null; }
	}

	/**
	 * Constructor for ConditionStatisticsView.
	 */
	public ConditionStatisticsView() {
		// set the gatherers divisions to reasonable default, just to make sure the value is valid
		fCondStatsGatherer.setNumberOfBuckets(fTimeDivisions);

		// The listener registered here is removed in dispose. It acts only on removals, dropping
		// the condition from the gatherer and rebuilding the table and graph so that no column or
		// series is left for it.
		fConditionManager = SystemProfilerCorePlugin.getDefault().getConditionManager();
		fConditionChangeListener = new IConditionChangeListener() {
			public void add(ITraceEventCondition condition) { }
			public void remove(ITraceEventCondition condition) { 
				fCondStatsGatherer.removeCondition(condition);
				refreshTables();
			}
			public void changed(ITraceEventCondition condition, String attribute) { }
		};
		fConditionManager.addConditionListener(fConditionChangeListener);
	}
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		TabFolder tabFolder;
		TabItem globalStatsTab;
		TabItem globalGraphTab;
		Composite comp;

		// The folder holds two tabs. The statistics table lives in tableGroup, which refreshTables
		// reuses as the parent when it recreates the table; the graph and its legend sit in a
		// second composite.
		tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_BOTH));

		globalStatsTab = new TabItem(tabFolder, SWT.NONE);
		globalStatsTab.setText("Statistics");

		globalGraphTab = new TabItem(tabFolder, SWT.NONE);
		globalGraphTab.setText("Graph");

		comp = tableGroup = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FillLayout());
		comp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_BOTH));
		createEventTable(comp);
		globalStatsTab.setControl(comp);


		comp = new Composite(tabFolder, SWT.NONE);
		comp.setLayout(new FillLayout());
		comp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_BOTH));
		createGraph(comp);
		globalGraphTab.setControl(comp);

		// The actions must exist before updatePart runs, because it enables and disables
		// globalToggleAction and refreshTableAction; baseTitle is read here, before any editor
		// title is appended.
		makeActions();
		contributeToActionBars();
		this.baseTitle = getTitle();
		partListener = new IPartListener() {
			public void partDeactivated(IWorkbenchPart part) {}
			public void partBroughtToTop(IWorkbenchPart part) {}
			public void partOpened(IWorkbenchPart part) { }
			public void partActivated(final IWorkbenchPart part) {
				// Part events are handed to SWTSync with the view's shell so that updatePart runs
				// on the UI thread.
				SWTSync.run(getViewSite().getShell(), new Runnable() {
					public void run() {
						updatePart(part);
					}
				});
			}
			// Only closing the tracked part matters; closing any other part leaves the tracked
			// editor as it is.
			public void partClosed(IWorkbenchPart part) {
				if (partnerPart != null && partnerPart.equals(part)) {
					SWTSync.run(getViewSite().getShell(), new Runnable() {
						public void run() {
							updatePart(null);
						}
					});
				}
			}
		};
		getViewSite().getPage().addPartListener(partListener);
		// Starts from the no-editor state, then tries to attach to an editor that is already open,
		// since no activation event arrives for it.
		updatePart(null);
		findTimelineEditor();
	}
	
	/**
	 * Undoes both listener registrations and releases every cached Color, which SWT requires to be
	 * disposed explicitly, before the superclass teardown.
	 */
	public void dispose() {
		fConditionManager.removeConditionListener(fConditionChangeListener);
		if (partListener != null) {
			getViewSite().getPage().removePartListener(partListener);
		}
		for (Iterator it = fColorCache.values().iterator(); it.hasNext();) {
			((Color) it.next()).dispose();
		}
		fColorCache.clear();
		super.dispose();
	}

	/**
	 * Colours are keyed by RGB value, so conditions that derive the same components share one
	 * Color; each is created once and lives until dispose.
	 */
	private Color getCachedColor(int red, int green, int blue) {
		RGB rgb = new RGB(red, green, blue);
		Color color = (Color) fColorCache.get(rgb);
		if (color == null) {
			color = new Color(null, rgb);
			fColorCache.put(rgb, color);
		}
		return color;
	}

	/**
	 * Prefers the active editor. Otherwise it takes the first open editor reference that is
	 * already instantiated and is or adapts to ITimelineEditor; getEditor(false) does not restore
	 * editors that are not yet created, so those are skipped.
	 */
	private void findTimelineEditor()
	{
		IEditorPart part = getSite().getPage().getActiveEditor();
		if (part != null) {
			if (part instanceof ITimelineEditor || part.getAdapter(ITimelineEditor.class) != null) {
				updatePart(part);
				return;
			}
		}
		IEditorReference[] editors = getSite().getPage().getEditorReferences();
		for (int i = 0; i < editors.length; i++) {
			if (editors[i].getEditor(false) instanceof ITimelineEditor || (editors[i].getEditor(false) != null && editors[i].getEditor(false).getAdapter(ITimelineEditor.class) != null)) {
				updatePart(editors[i].getEditor(false));
				break;
			}
		}
	}
	
    /**
     * The canvas takes 80 percent of the width and the legend 20 percent. The legend is a
     * two-column grid so that refreshTables can add a colour swatch and a name for each condition
     * as a pair.
     */
    public void createGraph(Composite composite) { 
		SashForm form = new SashForm(composite, SWT.HORIZONTAL);
		eventGraph = new GraphCanvas(form, SWT.NONE);
		eventGraph.setGraphStyle(GraphCanvas.GRAPH_STYLE_COMPOSITE);
		eventGraphLegend = new Composite(form, SWT.NONE);
		eventGraphLegend.setLayout(new GridLayout(2, false));
		form.setWeights(new int [] {80, 20});
		
		eventGraph.addActionItem(new ConditionGraphHighlightAction(this, "Highlight", false));
		eventGraph.addActionItem(new ConditionGraphHighlightAction(this, "Jump", true));
    }

    /**
     * Sets up only the viewer, its providers, the layout and the sorter, which starts on column 0
     * in reverse; refreshTables adds the columns after calling this to replace the disposed table.
     */
    public void createEventTable(Composite parent) {
    	eventViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		Table table = eventViewer.getTable();
    	TableLayout tableLayout = new TableLayout();
		ConditionStatsLabelProvider lp = new ConditionStatsLabelProvider(false);
		ConditionStatsContentProvider cp = new ConditionStatsContentProvider(false); 
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		ConditionStatsViewerSorter sorter = new ConditionStatsViewerSorter();
		sorter.setSortIndex(0);
		sorter.setReversed(true);

		eventViewer.setContentProvider(cp);
		eventViewer.setLabelProvider(lp);
		eventViewer.setSorter(sorter);
    }

	/**
	 * Finds the index of the clicked column and returns if the source is not one of the given
	 * columns.
	 */
	final void setStatsSorter(TableViewer viewer, TableColumn [] columns, Object source) {
		int index = 0;
		while(index < columns.length) {
			if(columns[index].equals(source)) break;
			index++;
		}
		if(index >= columns.length) return;
		ImageRegistryEx registry = TraceStatisticsPlugin.getDefault().getImageRegistryEx();
		ConditionStatsViewerSorter sorter = (ConditionStatsViewerSorter) viewer.getSorter();

		// Clicking the current sort column flips the direction and shows an up arrow when reversed
		// and a down arrow otherwise. Clicking another column clears the old column's arrow and
		// sorts the new one forward with a down arrow. With no sorter at all, one is created for
		// the clicked column without an arrow.
		if(sorter == null) {
			sorter = new ConditionStatsViewerSorter();
			sorter.setSortIndex(index);
			viewer.setSorter(sorter);
		} else if(index == sorter.getSortIndex()) {
			sorter.setReversed(!sorter.getReversed());
			if(sorter.getReversed()) columns[index].setImage(registry.get("COLUMN_UP_ARROW"));
			else columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
			viewer.refresh();
		} else {
			columns[sorter.getSortIndex()].setImage(null);
			sorter.setReversed(false);
			sorter.setSortIndex(index);
			columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
			viewer.refresh();
		}
	}

	/**
	 * Recreates the table component.
	 * This needs to be called whenever the column headers change.
	 * The main reason for this is that a) keeping the the htable 
	 * row headers updated while dynamically changing the column headers
	 * is a pain.
	 */
	protected void refreshTables() {

		// The whole table is disposed and rebuilt so that the column set can follow the label
		// provider's titles; createEventTable replaces eventViewer with a new viewer.
		Table table = eventViewer.getTable();
   		table.dispose();

    	createEventTable(tableGroup);

		table = eventViewer.getTable();
		TableLayout tableLayout = (TableLayout) table.getLayout();
		// The new label provider is given the current event provider and the shared gatherer
		// before its column titles are read from it.
		final ConditionStatsLabelProvider slp = (ConditionStatsLabelProvider) eventViewer.getLabelProvider();

		if(slp != null) {
			slp.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
			slp.setConditionStatsGatherer(fCondStatsGatherer);
		}
		String [] tableHeaders = (slp).getColumnTitles();
		
		eventTableColumns = new TableColumn[tableHeaders.length];
		// Column weights follow the header length, doubled for the first column; a 4-letter first
		// header and a 5-letter second give weights 8 and 5. Each column's listener passes the
		// clicked column to setStatsSorter.
		for(int i = 0; i < tableHeaders.length; i++) {
			// if this is the name column, make it take twice as much space.
			tableLayout.addColumnData(new ColumnWeightData(((i == 0) ? 2 : 1) * tableHeaders[i].length()));
			eventTableColumns[i] = new TableColumn(table, SWT.NONE);	
			eventTableColumns[i].setText(tableHeaders[i]);
			eventTableColumns[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					setStatsSorter(eventViewer, eventTableColumns, ev.getSource());
				}
			});
		}
		table.layout();
		tableGroup.layout();
		// A freshly created viewer has no input, so the gatherer is set as input here for the
		// content provider to read.
		if(eventViewer.getInput() == null) eventViewer.setInput(fCondStatsGatherer); 
		else eventViewer.refresh();

		// update the graph legend and elements
		eventGraph.clear();
		Control [] kids = eventGraphLegend.getChildren();
		for(int i = 0; i < kids.length; i++) kids[i].dispose();
		
		ITraceEventCondition [] conditions = fCondStatsGatherer.getConditions();
		for(int i = 0; i < conditions.length; i++) {
			ConditionGraphData gd = new ConditionGraphData(i);
			eventGraph.addGraphData(gd);
			Label lbl = new Label(eventGraphLegend, SWT.NONE);	
			lbl.setBackground(gd.getColor());
			lbl.setText("   ");
			lbl = new Label(eventGraphLegend, SWT.NONE);	
			lbl.setText(conditions[i].getConditionName());
		}
		// The x-axis range is the last selection-mode range if there is one, else the whole trace
		// of the current editor, else none, in which case the x-axis labels are null.
		ITraceEventProvider provider = editorPart == null ? null : editorPart.getEventProvider();
		ITimeRangeSelection timeRange;
		if(fCurrentStatsRange != null) {
			timeRange = fCurrentStatsRange;
		} else if (provider != null) {
			timeRange = new TimeRangeSelection(provider,provider.getStartCycle(), provider.getEndCycle());
		} else {
			timeRange = null;
		}
		// Built after every series is added, so its y maximum covers all of them.
		IGraphCanvasAxisLabelProvider labelProvider = new ConditionGraphLabelProvider(provider, timeRange, eventGraph.getGraphData());
		eventGraph.setAxisLabelProvider(labelProvider);
		eventGraphLegend.getParent().layout();
		eventGraphLegend.layout();	
		eventGraph.redraw();
	}

	/**
	 * A part that is or adapts to ITimelineEditor becomes the tracked editor, and null clears the
	 * tracking. Any other non-null part is ignored, so activating an unrelated view keeps the
	 * current editor.
	 */
	private void updatePart(IWorkbenchPart part) {
		ITimelineEditor te = null;

		if (part instanceof ITimelineEditor) {
			te = (ITimelineEditor)part;
		} else if(part != null) {
			te = part.getAdapter(ITimelineEditor.class);
		}
		if (te != null){
			partnerPart = part;
			editorPart = te;
			setTitle(baseTitle + ": " + part.getTitle());
			globalToggleAction.setEnabled(true);
			refreshTableAction.setEnabled(true);
		} else if (part == null) {
			partnerPart = null;
			editorPart = null;
			setTitle(baseTitle);
			globalToggleAction.setEnabled(false);
			refreshTableAction.setEnabled(false);
		}
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(globalToggleAction);
		manager.add(new Separator());
		manager.add(setTimeDivisionsAction);
		manager.add(configureTableContentsAction);
		manager.add(configureConditionsAction);
		manager.add(new Separator());
		manager.add(makeReportAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshTableAction);
		manager.add(configureTableContentsAction);
	}

	private void makeActions() {
		
		// only the checked state of this action is used
		globalToggleAction = new Action() {
			public void run() { }
		};
		// Unchecked means global mode and checked means selection mode; the Refresh action reads
		// this state.
		globalToggleAction.setChecked(false);
		globalToggleAction.setText("Use selected range");
		globalToggleAction.setToolTipText("Toggle global/selection statistics gathering");

		refreshTableAction = new Action() {
			public void run() {

				if(editorPart == null) {
					needEditorMessage();
					return;
				}
		
				IStatusLineManager slm = getViewSite().getActionBars().getStatusLineManager();
				// The status line's progress monitor is passed to the gatherer, with cancelling
				// enabled.
				slm.setCancelEnabled(true);
				slm.setMessage("Gathering statistics");
				slm.markDirty();
				
				// Global mode gathers over the whole trace and clears fCurrentStatsRange.
				// Selection mode uses the editor's selected range, or its visible range when
				// nothing is selected, and keeps that range for the status line and the graph
				// axis.
				if(!globalToggleAction.isChecked()) {
					fCondStatsGatherer.gatherStatistics(editorPart.getEventProvider(), slm.getProgressMonitor());
					fCurrentStatsRange = null;
				} else {
					ITimeRangeSelection range = editorPart.getSelectedRange();
					if(range == null) range = editorPart.getVisibleRange(); 
					fCurrentStatsRange = range;
					fCondStatsGatherer.gatherStatistics(editorPart.getEventProvider(), range.getStartCycle(), range.getEndCycle(), slm.getProgressMonitor());
				}
				// The status line and tables are updated only after gathering, so they show the
				// new buckets and range.
				fCurrentStatsFile = partnerPart.getTitle();
				updateStatusLineMessage();
				refreshTables();
			}
		};
		refreshTableAction.setText("Refresh Statistics");
		refreshTableAction.setToolTipText("Gather statistics for selected conditions");
		refreshTableAction.setImageDescriptor(TraceStatisticsPlugin.getDefault().getImageRegistryEx().getImageDescriptor("REFRESH"));

		makeReportAction = new Action() {
			public void run() {
		
				if(editorPart == null) {
					needEditorMessage();
					return;
				}
				TraceStatsReportGenerator reportGen = new TraceStatsReportGenerator();
				ConditionStatsLabelProvider labelProvider = (ConditionStatsLabelProvider) eventViewer.getLabelProvider();
				ConditionStatsContentProvider contentProvider = (ConditionStatsContentProvider) eventViewer.getContentProvider();
				// Time formatting is turned off while the CSV is written so the report gets
				// unformatted values; the earlier setting is put back after the error dialog, if
				// one was shown.
				boolean wasFormatted = labelProvider.getTimeDisplayFormatted();
				labelProvider.setTimeDisplayFormatted(false);
				try {	
					reportGen.generateReport(getSite().getShell(), labelProvider.getColumnTitles(), eventViewer.getInput(), contentProvider, labelProvider);
				} catch(Exception ex) {
					MessageDialog.openError(getSite().getShell(), "Problem Saving", "A problem occured saving the report:" + ex.getMessage());
				}
				labelProvider.setTimeDisplayFormatted(wasFormatted);
			}
		};
		makeReportAction.setText("Generate a CSV report");
		makeReportAction.setToolTipText("Generate a CSV report from the content of the table");
		makeReportAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

		configureTableContentsAction = new Action() {
			public void run() {
				if(editorPart == null) {
					needEditorMessage();
					return;
				}
				ConditionLabelProvider labelProvider = new ConditionLabelProvider();
				labelProvider.setEventProvider(editorPart.getEventProvider());
				
				ConditionContentProvider contentProvider = new ConditionContentProvider();

				ListSelectionDialog dialog = new ListSelectionDialog(getSite().getShell(), fConditionManager,
						contentProvider, labelProvider, "Select conditions to compute");
				dialog.setTitle("Condition Selection");
				dialog.setInitialSelections(fCondStatsGatherer.getConditions());
				if (dialog.open() != Window.OK) {
					return; //cancelled
				}

				ITraceEventCondition currentConditions[]  = fCondStatsGatherer.getConditions();
				Object [] newConditions = dialog.getResult();
				
				// remove the conditions that are no longer in use. Also null out any conditions
				// that are in both the old and new list so as to prevent them from being 
				// erased and added back down below
				for (int i = 0; i < currentConditions.length; i++) {
					// For example, with old {A, B} and new {B, C}: A matches nothing and is
					// removed, B is nulled in both arrays, and only C is added below.
					for (int c = 0; c < newConditions.length; c++) {
						if (newConditions[c] != null && currentConditions[i] != null && newConditions[c].equals(currentConditions[i])) {
							currentConditions[i] = null;
							newConditions[c] = null;
							break;
						}
					}
					fCondStatsGatherer.removeCondition(currentConditions[i]);
					currentConditions[i] = null;
				}
				// add any new conditions	
				for (int i = 0; i < newConditions.length; i++) {
					// The instanceof test skips the nulled matches as well as any dialog result
					// that is not a condition.
					if (newConditions[i] instanceof ITraceEventCondition) {
						fCondStatsGatherer.addCondition((ITraceEventCondition)newConditions[i]);
					}
				}
				refreshTables();
			}
		};
		configureTableContentsAction.setText("Configure Table");
		configureTableContentsAction.setToolTipText("Configure table condition contents");
		configureTableContentsAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
		
		configureConditionsAction = new Action() {
			public void run() {
				// Opens the editor for the global condition manager; changes made there reach this
				// view only through the constructor's listener, which reacts only to removals.
				if(editorPart != null && editorPart.getEventProvider() != null) {
					ConfigureConditionDialog dialog = new ConfigureConditionDialog(
						SystemProfilerCorePlugin.getDefault().getConditionManager(), editorPart.getEventProvider(), getSite().getShell());
					dialog.open();
				} else {
					needEditorMessage();
				}
			}
		};
		configureConditionsAction.setText("Configure Conditions");
		configureConditionsAction.setToolTipText("Add, remove and configure conditions");
		configureConditionsAction.setImageDescriptor(TraceStatisticsPlugin.getDefault().getImageRegistryEx().getImageDescriptor("CONDITION"));
		

		
		setTimeDivisionsAction = new Action("Set divisions"){
			public void run() {
				// The validator rejects non-numbers and values of zero or less while the user
				// types. The value is parsed again after OK, and a failure there shows an error
				// and leaves the divisions unchanged.
				IInputValidator validator = new IInputValidator() {
					public String isValid(String newText) {
						try {
							int rate;
							rate = Integer.parseInt(newText.trim());
							if(rate <= 0) return "Must be non zero positive number";
							return null;
						} catch(Exception e) {
							return "Must be a number";
						}
					}
				};
				InputDialog dialog = new InputDialog(getViewSite().getShell(), "Number of divisions", "Enter the number of divisions to gather stats over:", Integer.toString(fTimeDivisions), validator);
				if (dialog.open() != Window.OK) return;
				String value = dialog.getValue().trim();
				try {
					int rate = Integer.parseInt(value);
					if(rate <= 0) throw new Exception("Number of divisions must be greater than zero");
					fTimeDivisions = rate;
				} catch(Exception e) {
					MessageDialog.openError(getViewSite().getShell(), "Invalid operation", e.getMessage());
					return;
				}
				// A new bucket count is handed to the gatherer and gathering is rerun at once
				// through the Refresh action, which shows the missing-editor message itself if no
				// editor is tracked.
				fCondStatsGatherer.setNumberOfBuckets(fTimeDivisions);
				setTimeDivisionsAction.setText("Set number of divisions (" + fTimeDivisions + ")");
				refreshTableAction.run();
			}
		};
		setTimeDivisionsAction.setText("Set number of divisions (" + fTimeDivisions + ")");
	}

	/**
	 * With 100 divisions in global mode the text reads "Global mode 100 divisions of " plus the
	 * formatted bucket length, then " on file " and the title once a file is known. In selection
	 * mode the range bounds, converted from cycles to nanoseconds, follow the mode name.
	 */
	public void updateStatusLineMessage() {
		StringBuffer buffer = new StringBuffer();
		long ns;
		
		if(fCurrentStatsRange != null) {
			buffer.append("Selection mode ");
			ns = TraceUtil.cycle2ns(fCurrentStatsRange.getStartCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(ns, 6));
			buffer.append(" - ");
			ns = TraceUtil.cycle2ns(fCurrentStatsRange.getEndCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(ns, 6));
			buffer.append(" ");
		} else {
			buffer.append("Global mode ");
		}
		buffer.append(fTimeDivisions);
		buffer.append(" divisions of ");
		ns = fCondStatsGatherer.getBucketLengthNS();
		buffer.append(TimeFmt.toString(ns, 6));
		if(fCurrentStatsFile != null){
			buffer.append(" on file ");
			buffer.append(fCurrentStatsFile);
		}
		IStatusLineManager slm = getViewSite().getActionBars().getStatusLineManager();
		slm.setMessage(buffer.toString());
	}
	
	/**
	 * Shared by every action that needs a tracked timeline editor, including the graph's Highlight
	 * and Jump actions.
	 */
	public void needEditorMessage() {
		MessageDialog.openError(getSite().getShell(), "Missing editor selection",
				"You must have an open and selected trace editor for this option to work.");
	}
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// refreshTables replaces the table control, so eventViewer is read at each call.
		eventViewer.getControl().setFocus();
	}
}
