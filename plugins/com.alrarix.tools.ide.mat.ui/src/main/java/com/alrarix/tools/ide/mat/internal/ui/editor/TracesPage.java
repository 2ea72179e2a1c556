/*
 * Shows the memory trace events of the editor's element as two linked bar charts: an overview of
 * one page of events, plotted by event ID or by timestamp, and a detail chart of the events inside
 * a selected region. Overview loads run as jobs that count the filtered events, fill fSet with one
 * page of points from the current offset, then request details over that page's whole x range.
 * Selecting a region in the overview reloads the details for it and publishes it as the editor
 * selection through selProvider. Every query merges in fGlobalFilter, and zooming changes points
 * per page and offset while keeping earlier values on a stack.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.charts.ChartStyles;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterDialog;
import com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.Point2D;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotterEvent;
import com.alrarix.tools.utils.ui.chart.plotter.IChartPlotterEventListener;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * Registered as a listener on the overview chart in initOverviewChart, so region selections arrive
 * in chartPlotterChanged.
 */
public class TracesPage extends AReplayMATPage implements IChartPlotterEventListener {
	
	/**
	 * X axis modes; fXAxis holds one of them and it decides both the x value of each overview
	 * point and whether bounds filters are built from timestamps or event IDs.
	 */
	private static final int X_AXIS_TIMESTAMP = 2;
	private static final int X_AXIS_NUMBER = 1;

	protected int fXAxis = X_AXIS_NUMBER;
	
	/**
	 * Shared empty array so fTraceEvents is never null; it is put back at the start of each detail
	 * load and on dispose.
	 */
	protected IMemoryTraceEvent[] EMPTY_TRACE = new IMemoryTraceEvent[0];
	
	/**
	 * Replaced only when a detail load ends; its length appears in the detail chart title.
	 */
	protected IMemoryTraceEvent[] fTraceEvents = EMPTY_TRACE;
	/**
	 * The four detail series share one x index per event; for each event one pair gets the sizes
	 * and the other pair gets 0, so all four sets always have the same length. Deallocation sizes
	 * are stored negative.
	 */
	private Point2DSet fAllocatedSet = new Point2DSet();
	private Point2DSet fRequestedSet = new Point2DSet();
	private Point2DSet fFreeAllocatedSet = new Point2DSet();
	private Point2DSet fFreeRequestedSet = new Point2DSet();
	/**
	 * Overview points: x is an event ID or a timestamp, y is the requested size (negated for
	 * deallocations), and each point carries its event, which the zoom code reads back as
	 * EventPointsSet.EventPoint.
	 */
	protected EventPointsSet fSet = new EventPointsSet();
	/**
	 * Filter keys to values; each query copies it into a new map, the Filters dialog replaces its
	 * whole contents and updateGlobalFilterAndRefresh merges into it.
	 */
	protected Map fGlobalFilter = new HashMap();
	/**
	 * Wraps a bounds filter for the selected overview region, or null when nothing is selected.
	 */
	protected MATSelection editorSelection = new MATSelection(null);

	private MatSelectionProvider selProvider = new MatSelectionProvider();
	
	private Action showTraces;
	
	private Color fOverviewColor;

	/**
	 * Turns off replaying, both sub detail panels and the overview's default zoom menu; addZoom
	 * adds this page's own zoom items. The action opens MemoryTracesView by its ID and turns on
	 * its sync with the editor; a failure to open the view is only logged.
	 */
	public TracesPage(MATEditor editor){
		super(editor, "com.alrarix.tools.ide.mat.ui.TracesPage", "Allocations");
		setDetailsAndOverviewWeight(50, 50);
		noReplaying();
		noSubDetails_1();
		noSubDetails_2();
		noChartOverviewZoomMenu();
		showTraces = new Action("Show Events Table") {
			public void run() {
				try {
					IViewPart eventsView = getMATEditor().getSite().getWorkbenchWindow()
							.getActivePage().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView");
					((MemoryTracesView)eventsView).setSyncWithEditor(true);
				} catch (PartInitException e) {
					MATUIPlugin.getDefault().log(e);				
				}
			}			
		};
	}
	
	/**
	 * Adds a push button after a separator that runs the same showTraces action, with the action
	 * text as its tooltip.
	 */
	protected void createToolBarMenu(Composite page) {
		super.createToolBarMenu(page);
		ToolBar toolBar = getToolBar();
		new ToolItem(toolBar, SWT.SEPARATOR);
		ToolItem tableButton = new ToolItem(toolBar, SWT.PUSH);
		tableButton.setToolTipText(showTraces.getText());
		tableButton.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/all_instances.gif"));
		tableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showTraces.run();
			}
		});
		tableButton.setEnabled(true);
	}
	
	/**
	 * Left empty; the constructor switches replaying off with noReplaying.
	 */
	protected void replay() {
	}
		
	/**
	 * Call order puts the zoom items ahead of the Show Events Table item in the overview menu.
	 */
	protected void createOverView(Composite page) {
		super.createOverView(page);	
		addZoom();
		addShowTracesMenu();
	}

	protected void addShowTracesMenu() {
		final ChartPlotter chartOverview = getChartOverview();
		final Menu menu = chartOverview.getMenu();
		MenuItem itemShowView = new MenuItem(menu, SWT.PUSH);
		itemShowView.setText("Show Events Table");
		itemShowView.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event ev) {
				showTraces.run();
			}
		});
	}
	
	/**
	 * zoomStack is local and shared only by these listeners; each zoom in pushes the SCALE and
	 * OFFSET in force before it, and each zoom out pops one entry and restores it.
	 */
	protected void addZoom() {
		final ChartPlotter chartOverview = getChartOverview();
		final Menu menu = chartOverview.getMenu();
		final Stack zoomStack = new Stack();
		
		final MenuItem itemZoomIn = new MenuItem(menu, SWT.PUSH);
		itemZoomIn.setText("Zoom In");
		itemZoomIn.setImage(MATUIPlugin.getDefault().getImage("icons/zoomin.gif"));
		itemZoomIn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Indexes 0 and 2 are used as the left and right x of the selected region.
				double[] coords = chartOverview.getSelection();
				if (coords != null) {
					chartOverview.clearSelections();
					double x1 = coords[0];
					double x2 = coords[2];
					// The old state is pushed even when the computed scale is not positive and
					// nothing changed, so the matching zoom out restores the same values.
					Map old = new HashMap();
					old.put("SCALE", new Long(getChartOverviewPointsPerPage()));
					old.put("OFFSET", new Long(getOffset()));
					
					// By timestamp the scale is the number of fSet points between x1 and x2, and
					// the offset is the event ID of the point found from x1 searching downward; a
					// region covering 30 points gives 30 points per page.
					if(fXAxis == X_AXIS_TIMESTAMP) {
						IPointSet set = fSet.subSetFromValue(x1, x2, 1);
						long scale = set.size() ;
						if(scale > 0) {
							EventPointsSet.EventPoint start = (EventPointsSet.EventPoint) fSet.getPoint(x1, -1, 0);
							long offset = start.getEventId();
							calibrateZoom(scale, offset);
						}
					}
					//X axis: Allocation points
					else{
						// By event ID the scale is the ID distance between the points found at x1
						// (searching down) and x2 (searching up); IDs 100 and 160 give 60 points
						// per page starting at offset 100.
						Point2D start = fSet.getPoint(x1, -1, 0);
						Point2D end = fSet.getPoint(x2, 1, 0);
						long scale = (long)(end.getX() - start.getX());
						if (scale > 0) {
							long offset = (((EventPointsSet.EventPoint)start).getEventId());
							calibrateZoom(scale, offset);
						}
					}
					zoomStack.push(old);
					loadChartOverview();
				}
			}
		});
		final MenuItem itemZoomOut = new MenuItem(menu, SWT.PUSH);
		itemZoomOut.setText("Zoom Out");
		itemZoomOut.setImage(MATUIPlugin.getDefault().getImage("icons/zoomout.gif"));
		itemZoomOut.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Reached only with entries on the stack, because the Show listener disables this
				// item when the stack is empty.
				Map old = (Map) zoomStack.pop();
				long scale = ((Long) old.get("SCALE")).longValue();
				long offset = ((Long) old.get("OFFSET")).longValue();
				calibrateZoom(scale, offset);
				loadChartOverview();
			}
		});
		// Enablement is recomputed each time the menu opens: zoom in needs a selection the chart
		// accepts as zoomable.
		menu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				double coords[] = chartOverview.getSelection();
				itemZoomIn.setEnabled(coords != null && chartOverview.canZoomIn(coords[0], coords[2]));
				itemZoomOut.setEnabled(!zoomStack.isEmpty());
			}
		});
	}
	
	/**
	 * removeAll first so repeated calls do not stack duplicate plots. The requested series start
	 * visible and the actual ones hidden; ignoring zeros when scaling keeps the 0 filler points
	 * from affecting the axis range.
	 */
	protected void initChartPlotterDataSet(ChartPlotter chart) {
		chart.removeAll();
		Plot plot = new BarPlot(chart, 4, fRequestedSet);
		plot.setName("Allocations Requested");
		plot.setEnable(true);
		plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
		plot = new BarPlot(chart, 4, fFreeRequestedSet);
		plot.setName("Deallocations Requested");
		plot.setEnable(true);
		plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
		plot = new BarPlot(chart, 4, fAllocatedSet);
		plot.setName("Allocations Actual");
		plot.setEnable(false);
		plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
		plot = new BarPlot(chart, 4, fFreeAllocatedSet);
		plot.setName("Deallocations Actual");
		plot.setEnable(false);
		plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
	}
	
	protected void initialize() {
		super.initialize();
		getPageEditor().getSite().setSelectionProvider(selProvider);
	}
	
	/**
	 * Each chart type radio item passes its plot type code to changeChartDetailsType; BarChart
	 * starts selected to match the bar plots built by initChartPlotterDataSet.
	 */
	protected void initChartPlotter(ChartPlotter chart) {
		chart.setTitle("Details: Events");
		chart.setXLabel("Event Count"); //$NON-NLS-1$
		chart.setYLabel("Size (bytes)"); //$NON-NLS-1$
		chart.setXFormat(ChartStyles.STANDARD_DECIMAL_FORMAT);
		chart.setYFormat(ChartStyles.STANDARD_DECIMAL_FORMAT);
		initChartPlotterDataSet(chart);
		chart.setToolTipText("Select a region from an overview chart to display details");
		Menu menu = chart.getMenu();
		MenuItem types = new MenuItem(menu, SWT.CASCADE);
		types.setText("Chart types");
		Menu typesMenu = new Menu(types);
		types.setMenu(typesMenu);
		
		MenuItem item = new MenuItem(typesMenu, SWT.RADIO);
		item.setSelection(true);
		item.setText("BarChart");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				changeChartDetailsType(4);
			}
		});
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setSelection(false);
		item.setText("BarChart_3D");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				changeChartDetailsType(5);
			}
		});
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setSelection(false);
		item.setText("Differentiator");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				changeChartDetailsType(15);
			}
		});
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setSelection(false);
		item.setText("Differentiator_3D");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				changeChartDetailsType(16);
			}
		});
	}
	
	/**
	 * Runs inside the background work scheduled by updateChartAndTable. Clears the four series,
	 * queries the element with the global filter bounded to t1..t2 (timestamps or IDs according to
	 * isTimestamps) and reads until the iterator returns null; the iterator is closed in every
	 * case.
	 */
	protected void loadTraceEventsInDetails(IMElement melement, long t1, long t2, boolean isTimestamps) {
		fTraceEvents = EMPTY_TRACE;
		fAllocatedSet.removeAllPoints(false);
		fRequestedSet.removeAllPoints(false);
		fFreeAllocatedSet.removeAllPoints(false);
		fFreeRequestedSet.removeAllPoints(false);
		
		Map filter = getBoundsFilter(new HashMap(fGlobalFilter), t1, t2, isTimestamps);
		
		ArrayList list = new ArrayList();
		IMemoryEventIterator iterator = melement.getTraceEvents(filter);
		try {
			IMemoryEvent event = null;
			int i = 0;
			while((event = iterator.next()) != null) {
				IMemoryTraceEvent trace = (IMemoryTraceEvent)event;
				list.add(trace);
				long allocated = trace.getAllocatedSize();
				long requested = trace.getRequestedSize();
				// A requested size of -1 is replaced by the allocated size so both series get a
				// value.
				if(requested == -1) {
					requested = allocated;
				}
				// Stops once the page is disposed; the events read so far are still published to
				// fTraceEvents.
				if(isDispose()) {
					break; // force interruption
				}
				// x is the event's position in this result, not its ID, so the detail chart always
				// runs from 0 upward.
				long x = i;
				// A deallocation of 64 bytes at position 3 adds (3, -64) to both free series and
				// (3, 0) to both allocation series.
				if(!trace.isAllocation()) {
					fFreeAllocatedSet.addPoint(x, -allocated, false);
					fFreeRequestedSet.addPoint(x, -requested, false); 
					fAllocatedSet.addPoint(x, 0.0, false);
					fRequestedSet.addPoint(x, 0.0, false);
				} else {
					fAllocatedSet.addPoint(x, allocated, false);
					fRequestedSet.addPoint(x, requested, false);
					fFreeAllocatedSet.addPoint(x, 0.0, false);
					fFreeRequestedSet.addPoint(x, 0.0, false);
				}
				i++;
			}
		} catch (DataCollectionException e) {
			e.printStackTrace();
		} finally {
			try {
				iterator.close();
			} catch (DataCollectionException e) {
			}
		}
		// The array is built only after the loop, so readers see either EMPTY_TRACE or the
		// complete result.
		IMemoryTraceEvent[] traceEvents = new IMemoryTraceEvent[list.size()];
		list.toArray(traceEvents);
		fTraceEvents = traceEvents;
	}
	
	/**
	 * Rebuilds the single overview plot over fSet for the current axis. The colour is created once
	 * and reused across axis changes, and dispose releases it.
	 */
	protected void changeAxis(ChartPlotter chartOverview) {
		chartOverview.removeAll();
		Plot plot;
		if(fXAxis == X_AXIS_TIMESTAMP) {
			plot = new BarPlot(chartOverview, 6, fSet);
			chartOverview.setXLabel("Timestamp");
		} else { //FIXME: expect(fXAxis == X_AXIS_NUMBER)
			plot = new BarPlot(chartOverview, 4, fSet);	
			chartOverview.setXLabel("Event ID");
		}
		if(fOverviewColor == null) {
			fOverviewColor = new Color(chartOverview.getDisplay(), DefaultColors.DARK_BLUE);
		}
		plot.setColor(fOverviewColor);
	}
	
	/**
	 * The axis radio items start from fXAxis. Switching clears the selection, since its
	 * coordinates are in the old axis units, then rebuilds the plot and reloads. The Filters
	 * dialog edits fGlobalFilter's values; only OK replaces them and reloads.
	 */
	protected void initOverviewChart(final ChartPlotter chartOverview) {
		ChartStyles.setOverviewStyle(chartOverview);
		chartOverview.addChartPlotterListener(this);
		chartOverview.showLegend(false);
		chartOverview.setTitle("Memory Allocation and Deallocation events");
		chartOverview.setYLabel("Size (bytes)");

		changeAxis(chartOverview);
		Menu menu = chartOverview.getMenu();
		MenuItem item = new MenuItem(menu, SWT.RADIO);
		item.setSelection(fXAxis == X_AXIS_TIMESTAMP);
		item.setText("By Timestamp");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(fXAxis != X_AXIS_TIMESTAMP) {
					fXAxis = X_AXIS_TIMESTAMP;
					getChartOverview().clearSelections();
					changeAxis(chartOverview);
					loadChartOverview();
				}
			}
		});
		item = new MenuItem(menu, SWT.RADIO);
		item.setSelection(fXAxis == X_AXIS_NUMBER);
		item.setText("By Event ID");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if(fXAxis != X_AXIS_NUMBER){
					fXAxis = X_AXIS_NUMBER;
					getChartOverview().clearSelections();
					changeAxis(chartOverview);
					loadChartOverview();
				}
			}
		});
		item = new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText("Filters...");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				MatFilterDialog filter = new MatFilterDialog(fEditor.getSite().getShell(), 
						"Memory Events Filter", fGlobalFilter, 
						getMElement(), true);
				if(filter.open() == Dialog.OK) {
					fGlobalFilter.clear();
					fGlobalFilter.putAll(filter.getValues());
					getChartOverview().clearSelections();
					loadChartOverview();
				}
			}
		});
	}

	/**
	 * Adds or overwrites each given key and keeps the others; keys are cast to String. A null map
	 * changes nothing and triggers no reload.
	 */
	public void updateGlobalFilterAndRefresh(Map newFilter) {
		if (newFilter == null) return;
		Iterator iterator = newFilter.keySet().iterator();
		while (iterator.hasNext()) {
			String id = (String)iterator.next();
			fGlobalFilter.put(id, newFilter.get(id));
		}
		getChartOverview().clearSelections();
		loadChartOverview();
	}
	
	/**
	 * Does nothing without an element. The refresh is posted in finally, so the detail chart is
	 * refreshed even if loading throws; it returns early when the chart is gone or disposed.
	 */
	protected void updateChartAndTable(final long t1,final long t2,
			final boolean isTimestamps) {
		final IMElement melement = getMElement();
		if(melement == null) return;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					loadTraceEventsInDetails(melement, t1, t2, isTimestamps);
				} finally {
					postSyncRunnable( new Runnable(){
						public void run(){
							try{
								final ChartPlotter chart = getChartDetail();
								if ((chart == null) || chart.isDisposed() ){ return; }
								chart.setTitle("Details: " + fTraceEvents.length + " events");
								chart.clearZoom();
								chart.clearSelections();
								chart.setToolTipText(null);
								chart.asyncRefresh();
							} catch(RuntimeException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		};
		scheduleUpdate(thread, "Load traces");
	}
	
	/**
	 * Reloads from the current offset with reloading false, so the points are always reloaded.
	 */
	void loadChartOverview() {
		loadChartOverview(getOffset(),false);
	}
	
	/**
	 * With isTimestamps the start is the ID of the first event inside the from..to timestamp
	 * bounds; otherwise from is taken as an event ID. A DataCollectionException is logged and ends
	 * the job before any points load.
	 */
	public Job loadChartOverview(final long from, final long to, final boolean isTimestamps)  {
		Job job = new MATOverviewLoadingJob("Load trace overview") {
			
			protected void loadData(IProgressMonitor monitor) {
				super.loadData(monitor);
				long total = getMElement().getTraceEventsCount(fGlobalFilter);
				setChartOverviewTotalPoints(total);
				long pointsPerPage = getChartOverviewPointsPerPage();
				//GetEventIdMin
				long offset;
				if(isTimestamps) {
					try {
						Map boundFilter = getBoundsFilter(getTraceFilter(), from, to, true);
						IMemoryEventIterator iter = getMElement().getTraceEvents(boundFilter);
						try {
							IMemoryEvent first = iter.next();
							// No event in the bounds: start from 0, as checkOffset does.
							offset = (first != null) ? first.getEventID() : 0;
						} finally {
							iter.close();
						}
					} catch (DataCollectionException e) {
						MATUIPlugin.getDefault().log(e);
						return;
					}
				} else {
					offset = from;
				}
				long fromOffset = checkOffset(offset);
				loadChartPoints(fromOffset, pointsPerPage);
				// The detail range is the min and max x of the new page, in the units of the
				// current axis.
				updateChartAndTable(
						(long)fSet.getMinRange().getX(), 
						(long)fSet.getMaxRange().getX(),
						fXAxis == X_AXIS_TIMESTAMP
				);
			}
		};
		job.schedule();
		return job;
	}

	/**
	 * With reloading, points reload only when fSet holds less than a page and events exist: with a
	 * page of 500, 500 loaded points skip the reload, while 120 loaded of 900 total reload.
	 * Details are requested only when there is no stored selection to restore.
	 */
	protected Job loadChartOverview(final long offset, final boolean reloading) {
		Job job = new MATOverviewLoadingJob("Load trace overview (reloading)") { //$NON-NLS-1$
		
			protected void loadData(IProgressMonitor monitor) {
				super.loadData(monitor);
				long total = getMElement().getTraceEventsCount(fGlobalFilter);
				setChartOverviewTotalPoints(total);
				long pointsPerPage = getChartOverviewPointsPerPage();
				boolean needsReload = true;
				if(reloading) {
					int currentTotal = fSet.size();
					needsReload = (currentTotal < pointsPerPage) && (total > 0);
				}
				if(needsReload) {
					long from = checkOffset(offset);
					loadChartPoints(from, pointsPerPage);
					if(storedSelection == null) {
						updateChartAndTable(
								(long)fSet.getMinRange().getX(), 
								(long)fSet.getMaxRange().getX(),
								fXAxis == X_AXIS_TIMESTAMP
						);
					}
				}
			}
			
			// Sends a region-changed event with the restored coordinates so chartPlotterChanged
			// rebuilds editorSelection and the details.
			protected void restoreSelection() {
				super.restoreSelection();
				chartPlotterChanged(new ChartPlotterEvent(getChartOverview(), 2, getChartOverview().getSelection()));
			}
		};
		job.schedule();
		return job;
	}
	
	/**
	 * Releases the overview colour created by changeAxis.
	 */
	public void dispose() {
		fTraceEvents = EMPTY_TRACE;
		if(fOverviewColor != null) {
			fOverviewColor.dispose();
			fOverviewColor = null;
		}
		super.dispose();
	}
	
	/**
	 * Bounds the trace filter to start at the given event ID, records the offset, loads at most
	 * pointsPerPage events into fSet and returns how many were loaded.
	 */
	protected int loadChartPoints(long offset, long pointsPerPage) {
		Map filter = getTraceFilter();
		overloadFilterValue(filter, "from.event_id", offset, true); //$NON-NLS-1$
		
		setOffset(offset);
		loadFiltered(filter, pointsPerPage, fSet, fXAxis == X_AXIS_TIMESTAMP);		
		return fSet.size();
	}
	
	/**
	 * Clears pointsSet and adds one point per event; a deallocation with ID 7 and requested size
	 * 32 becomes (7, -32) by event ID, or (its timestamp, -32) by timestamp.
	 */
	protected void loadFiltered(Map filter, long pointsLimit, EventPointsSet pointsSet, boolean isTimestamp) {
		pointsSet.removeAllPoints(false);
		IMemoryEvent[] events = getFilteredEvents(filter, pointsLimit);
		for(int count = 0; count < events.length; count++) {
			IMemoryEvent event = events[count];
			IMemoryTraceEvent trace = (IMemoryTraceEvent)event;
			long requested = trace.getRequestedSize();
			if(!trace.isAllocation()) {
				requested = -requested;
			}
			if(!isTimestamp) {
				long id = trace.getEventID();
				pointsSet.addPoint(id, requested, event);
			} else {
				long timestamp = trace.getTimeStamp();
				pointsSet.addPoint(timestamp, requested, event);
			}
		}
	}

	/**
	 * Copies the global filter and adds the no-backtrace flag and a list of field names matching
	 * the fields loadFiltered reads.
	 */
	protected Map getTraceFilter() {
		Map filter = new HashMap();
		filter.putAll(fGlobalFilter);
		String[] fields = {"event_id","event_timestamp","trace_kind","trace_requested_size"}; //$NON-NLS-1$ //$NON-NLS-2$
		filter.put("event_no_backtrace", new Long(1)); //$NON-NLS-1$
		filter.put("trace_field_names", fields); //$NON-NLS-1$
		
		return filter;
	}
	
	/**
	 * Returns a copy, so callers cannot change fGlobalFilter through it.
	 */
	public Map getPageFilter() {
		Map filter = new HashMap();
		filter.putAll(fGlobalFilter);
		return filter;
	}
	
	/**
	 * Only sets state; a loadChartOverview call is needed to apply it.
	 */
	protected void calibrateZoom(long scale, long offset){
		setPointsPerPage(scale);
		setOffset(offset);
	}

	/**
	 * Counts filtered events from offset onward (upper bound -1); if none remain, loading restarts
	 * at 0. An offset of 1200 when the filter leaves events only below 1200 gives 0.
	 */
	public long checkOffset(long offset) {
		long from = offset;
		Map filter = getBoundsFilter(new HashMap(fGlobalFilter),offset, -1, false);
		long count = getMElement().getTraceEventsCount(filter);		
		if((count == 0)) {
			from = 0;
		} 
		return from;
	}
	
	/**
	 * Region ends are rounded to whole x values; a cleared or zero-width region gives an empty
	 * selection without reloading details. Listeners are notified in every region-change case.
	 */
	public void chartPlotterChanged(ChartPlotterEvent event) {
		// type 2: the selected region of the chart changed
		if(event.getType() == 2) {
			double[] coords = event.getCoordinates();
			if(coords == null){
				editorSelection = new MATSelection(null);
			} else {
				long t1 = Math.round(coords[0]);
				long t2 = Math.round(coords[2]);
				if (t2 == t1) {
					editorSelection = new MATSelection(null);
				} else {
					editorSelection = new MATSelection(getBoundsFilter(new HashMap(), t1, t2, fXAxis == X_AXIS_TIMESTAMP));
					updateChartAndTable(t1, t2, fXAxis == X_AXIS_TIMESTAMP);
				} 
			}					
			selProvider.selectionChanged(new SelectionChangedEvent(selProvider, editorSelection));
		}
	}
	
	public MATSelection getSelection(){
		return editorSelection;
	}

	/**
	 * Iterates the element's trace events for the given filter.
	 */
	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return getMElement().getTraceEvents(filter);
	}

	/**
	 * Reads and writes the page's editorSelection directly; setSelection ignores anything that is
	 * not a MATSelection.
	 */
	protected class MatSelectionProvider extends AbstractSelectionProvider {

		public ISelection getSelection() {
			return editorSelection;
		}

		public void setSelection(ISelection selection) {
			if (selection instanceof MATSelection) {
				editorSelection = (MATSelection) selection;
			}
		}
	}

}
