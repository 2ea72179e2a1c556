/*
 * Shows a traced element's heap usage events in two linked views. An overview chart plots used,
 * free and overhead memory against timestamp, one page of events at a time, and is filled by a
 * background job. A range selected in that chart loads the events between two timestamps into
 * fUsageEvents, which the table reads row by row on SWT.SetData and which also drives the detail
 * chart. Replay walks the events in the selected range, updating the detail chart and moving a
 * flag pole along the overview, and advances the page whenever an event passes the right edge.
 * Table selections are published through the selection provider installed on the editor site.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.charts.ChartStyles;
import com.alrarix.tools.ide.mat.internal.ui.charts.HeapUsageChart;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotterEvent;
import com.alrarix.tools.utils.ui.chart.plotter.IChartPlotterEventListener;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class represents the a mat tool detailPage of the UsagePage mat tool.
 * 
 *
 */
public class UsagePage extends AReplayMATPage implements
		Listener, IChartPlotterEventListener {
	/**
	 * Shared empty array, so that fUsageEvents is not left null by the range loader or dispose;
	 * updateTableAndDetails reads its length without a null check.
	 */
	private static final IMemoryUsageEvent[] EMPTY_USAGE_EVENTS = new IMemoryUsageEvent[0];
	/**
	 * Backs the table, with element i feeding row i; it is replaced as a whole from background
	 * runnables and read on the UI thread.
	 */
	private IMemoryUsageEvent[] fUsageEvents = EMPTY_USAGE_EVENTS;

	/** 
	 * The {@link HeapUsageChart}.
	 */
	HeapUsageChart usageChart;

	/** Plot type of the overview chart, line chart by default. */
	protected int fChartOverviewPlotType = 2;


	/**
	 * Installed on the editor site in initialize; handleEvent pushes each selected row's data
	 * through it.
	 */
	private AbstractSelectionProvider selProvider;
	
	/**
	 * Creates a new {@link UsagePage}.
	 * 
	 * @param editor The {@link MATEditor}. 
	 */
	public UsagePage(MATEditor editor) {
		super(editor, "com.alrarix.tools.ide.mat.ui.UsagePage", "Usage"); //$NON-NLS-1$
		noSubDetails_2();
		setDetailsAndOverviewWeight(50, 50);
		selProvider = new AbstractSelectionProvider();
	}
	

	protected void initialize() {
		// The base initialization runs first, then the site's selection provider is replaced so
		// table selections reach listeners of this editor.
		super.initialize();
		getPageEditor().getSite().setSelectionProvider(selProvider);
	}

	/**
	 * Replays the events of the current overview range; the selection array holds start and end x
	 * values at indices 0 and 2.
	 */
	protected void replay() {
		final IMElement element = getMElement();
		if (element == null) return; // invalid trace
		if ( isReplayStopped()) return;
		IMemoryEventIterator it = null;

		// A one-element array lets the anonymous runnable hand back the spinner page it reads on
		// the UI thread, so finally can return to that page.
		final int[] origPage = new int[1];

		
		try {
			HashMap filter = new HashMap();
			long fromTimestamp = 0;
			long toTimestamp = 0;
			final ChartPlotter overview = getChartOverview();
			double[] selection = null;
			selection = overview.getSelection();
			if ( selection != null ) {
				fromTimestamp = (long)selection[0];
				toTimestamp = (long)selection[2];
			}
			
			// A from value of 0 counts as unset, so no lower bound is added and replay starts at
			// the first event.
			if( fromTimestamp > 0)
				filter.put("from.event_timestamp", new Long(fromTimestamp)); //$NON-NLS-1$
			// The upper bound is added only when it is positive and differs from the start; a
			// selection of 500 to 500 filters only from 500 onward.
			if ((toTimestamp > 0) && (fromTimestamp != toTimestamp))
				filter.put("to.event_timestamp", new Long(toTimestamp)); //$NON-NLS-1$
			setBusyCursor(overview, true);
			// The page is captured before the loop can move the overview to later pages.
			postSyncRunnable(new Runnable() {
				public void run() {
					origPage[0] = getSpinner().getSelection();
				}
			});
			it = element.getUsageEvents(filter);
			IMemoryEvent event = null;
			int count = 0;
			// Ends when the iterator is exhausted or replay is stopped; the stop flag is checked
			// after next(), so one more event may be read but is not shown.
			while ((event = it.next()) != null && !isReplayStopped()) {
				IMemoryUsageEvent usageEvent = (IMemoryUsageEvent) event;
				usageChart.updateFromEvent(usageEvent);
				final long eventTimestamp = usageEvent.getTimeStamp();
				double xMax = overview.getCurrentXMax();
				// An event later than the visible maximum advances the overview one page, so the
				// flag pole stays on screen.
				boolean changePage = (eventTimestamp > xMax);
				if (changePage)
					nextPageOverview();
				postSyncRunnable(new Runnable() {
					public void run() {
						overview.showFlagPole(eventTimestamp);
					}
				});
				
				replayPause();
				
				count++;
			}
		} catch (DataCollectionException e) {
			e.printStackTrace();
		} finally {
			// Runs even after a read failure, so the busy cursor is cleared and the original page
			// restored.
			try {
				it.close();
			} catch (DataCollectionException e) {
			}
			ChartPlotter overview = getChartOverview();
			setBusyCursor(overview, false);
			gotoPageOverview(origPage[0], false);
		}
	}
	
	/**
	 * The column order must match the five strings built in updateTableItem; the table starts with
	 * no rows and gets its text when handleEvent receives SWT.SetData.
	 */
	protected Composite createSubDetails_1(Composite parent) {
		Table table = newTable(parent);
		table.setHeaderVisible(true);
		table.setToolTipText("Select a range in the 'Heap Usage Trend' chart to display details");
		TableColumn colType = new TableColumn(table, SWT.LEFT);
		colType.setText("Total");
		colType.setWidth(50);
		TableColumn colReq = new TableColumn(table, SWT.LEFT);
		colReq.setText("Used");
		colReq.setWidth(70);
		TableColumn colAlloc = new TableColumn(table, SWT.LEFT);
		colAlloc.setText("Free");
		colAlloc.setWidth(60);
		TableColumn colOverHead = new TableColumn(table, SWT.LEFT);
		colOverHead.setText("Overhead");
		colOverHead.setWidth(60);
		TableColumn colTS = new TableColumn(table, SWT.LEFT);
		colTS.setText("Timestamp");
		colTS.setWidth(70);
		table.setItemCount(0);
		// This page handles both event types; handleEvent switches on the event type.
		table.addListener(SWT.SetData, this);
		table.addListener(SWT.Selection, this);
		return table;
	}


	/**
	 * Builds the detail chart on getChartDetail and registers this page with the overview chart,
	 * so range selections arrive in chartPlotterChanged; the chart type menu goes on the given
	 * chart's menu.
	 */
	protected void initChartPlotter(ChartPlotter chart) {
		usageChart = new HeapUsageChart(getChartDetail());
		usageChart.initialize();
		ChartPlotter chartOverview = getChartOverview();
		chartOverview.addChartPlotterListener(this);
		Menu menu = chart.getMenu();
		MenuItem types = new MenuItem(menu, SWT.CASCADE);
		types.setText("Chart types"); //$NON-NLS-1$
		Menu typesMenu = new Menu(types);
		types.setMenu(typesMenu);
		MenuItem item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("BarChart"); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeChartType(4); // bar chart
			}
		});
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("BarChart_3D"); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeChartType(5); // 3D bar chart
			}
		});		
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("PieChart"); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeChartType(19); // pie chart
			}
		});
		// The pie radio item is marked selected and then applied below, so the menu state matches
		// the chart.
		item.setSelection(true);
		
		changeChartType(19);
	}
	
	protected void initOverviewChart(final ChartPlotter chartOverview) {
		ChartStyles.setOverviewStyle(chartOverview);
		chartOverview.showFlagPoleLabels(false);
		chartOverview.setTitle("Heap Usage Trend");
		chartOverview.setXLabel("Timestamp");
		chartOverview.setYLabel("Size (bytes)");
		Menu menu = chartOverview.getMenu();
		chartOverview.setYMinMax(0, 0);
		MenuItem item = new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText("Show in trace details");
		item.addListener(SWT.Selection,new Listener() {
	
			// Passes the overview's selected range, or 0 and 0 when nothing is selected, to the
			// overall page after making it the active page.
			public void handleEvent(Event event) {
				long fromTimestamp = 0;
				long toTimestamp = 0;
				ChartPlotter overview = getChartOverview();
				double[] selection = null;
				selection = overview.getSelection();
				if ( selection != null ) {
					fromTimestamp = (long)selection[0];
					toTimestamp = (long)selection[2];
				}
				MATEditor editor = getMATEditor();
				OverAllPage overAllPage = editor.getOverAllPage();
				editor.setActivePage(overAllPage.getPageIndex());
				// 2 selects the trace view of the overall page
				overAllPage.loadDetails(2, fromTimestamp, toTimestamp);
			}
			
		});
		

		item = new MenuItem(menu, SWT.SEPARATOR);
		MenuItem types = new MenuItem(menu, SWT.CASCADE);
		types.setText("Chart types"); //$NON-NLS-1$
		Menu typesMenu = new Menu(types);
		types.setMenu(typesMenu);
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("LineChart_3D"); //$NON-NLS-1$
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The type is kept in the field because loadChartOverview builds new plots with it
				// on every reload.
				fChartOverviewPlotType = 3; // 3D line chart
				changeChartOverviewType(fChartOverviewPlotType);
			}
		});
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("LineChart"); //$NON-NLS-1$
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fChartOverviewPlotType = 2; // line chart
				changeChartOverviewType(fChartOverviewPlotType);
			}
		});
		// Preselected to match the field's default of 2.
		item.setSelection(true);
		item = new MenuItem(typesMenu, SWT.RADIO);
		item.setText("AreaChartStacked"); //$NON-NLS-1$
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fChartOverviewPlotType = 21; // stacked area chart
				// Unlike the line types, the stacked area choice also resets the y range before
				// switching.
				getChartOverview().setYMinMax(0, 0);
				changeChartOverviewType(21);
			}
		});
		
		// The first load starts at event offset 0 with reloading false, so the events are always
		// read.
		loadChartOverview(0, false);
	}
	
 
	
	/**
	 * Schedules and returns a job that reads one page of events, starting at the given event
	 * offset, and rebuilds the three overview plots.
	 */
	protected Job loadChartOverview(final long offset, final boolean reloading) {
		Job job = new MATOverviewLoadingJob("load usage overview") {

			public void loadData(IProgressMonitor monitor) {
				setOffset(offset);
				final IMElement melement = getMElement();

				final ChartPlotter chartOverview = getChartOverview();
				final Point2DSet freeSet = new Point2DSet();
				final Point2DSet useSet = new Point2DSet();
				final Point2DSet overHeadSet = new Point2DSet();

				// The total uses no filter, so paging counts every usage event of the element.
				long total = melement.getUsageEventsCount(null);
				setChartOverviewTotalPoints(total);
				long pointsPerPage = getChartOverviewPointsPerPage();

				// On reload the events are reread only if some plot does not hold exactly
				// pointsPerPage points while events exist; with 50 per page and three plots of 50
				// points, nothing is read. With no plots at all, nothing is reread.
				boolean needsReload = true;
				if (reloading) {
					needsReload = false;
					Plot plots[] = chartOverview.getPlots();
					for (int i = 0; i < plots.length; i++) {
						Point2DSet point2DSet = (Point2DSet) plots[i]
								.getDataSet();
						if (point2DSet.size() != pointsPerPage && total > 0) {
							needsReload = true;
							break;
						}
					}
				}

				if (needsReload) {
					
					HashMap filter = new HashMap();
					// Pages start at an event id, so offset counts events rather than time.
					filter.put("from.event_id", new Long(offset)); //$NON-NLS-1$
					IMemoryEventIterator it = null;

					IMemoryUsageEvent usageEvent = null;
					
					
					try {
						it = melement.getUsageEvents(filter);
						IMemoryEvent event = null;
						// count starts at offset so the page-end test below compares absolute
						// event positions.
						long count = offset;
						while ((event = it.next()) != null) {
							usageEvent = (IMemoryUsageEvent) event;
							long timestamp = usageEvent.getTimeStamp();
							long freeMem = usageEvent.getFreeMemory();
							long useMem = usageEvent.getUseMemory();
							long overheadMem = usageEvent.getOverheadMemory();
							freeSet.addPoint(timestamp, freeMem);
							useSet.addPoint(timestamp, useMem);
							overHeadSet.addPoint(timestamp, overheadMem);
							// A pointsPerPage of zero or less means no page limit. Otherwise the
							// loop breaks once a page of events is added; with offset 100 and 50
							// per page, the event read at count 149 is the last one added.
							if (pointsPerPage > 0 && count >= offset
									+ pointsPerPage - 1) {
								break;
							}
							count++;
						}
					} catch (DataCollectionException e) {
						e.printStackTrace();
					} finally {
						try {
							if (it != null)
								it.close();
						} catch (DataCollectionException e) {
						}
					}
					
					// usageEvent still holds the last event read on the page; it is null if the
					// page was empty.
					final IMemoryUsageEvent lastUsage = usageEvent;
					
					// With no range selected, the table and detail chart show the page's last
					// event instead of staying empty.
					if ( lastUsage != null && chartOverview.getSelection() == null ) {
						fUsageEvents = new IMemoryUsageEvent[]{lastUsage};
						updateTableAndDetails();
					}
					
					// On the UI thread, old plots are removed and one LinePlot per set is added,
					// in the order used, free, overhead, each styled from the detail chart.
					postSyncRunnable(new Runnable() {
						public void run() {
							getChartOverview().removeAll();
							Plot plot = new LinePlot(chartOverview,
									fChartOverviewPlotType, useSet);
							usageChart.getUsedStyle().copyTo(plot);
							plot = new LinePlot(chartOverview,
									fChartOverviewPlotType, freeSet);
							usageChart.getFreeStyle().copyTo(plot);
							plot = new LinePlot(chartOverview,
									fChartOverviewPlotType, overHeadSet);
							usageChart.getOverheadStyle().copyTo(plot);
						}
					});
				}
			}
		};
		job.schedule();
		return job;
	}

	/**
	 * Selection updates the detail chart and x label from the row's event and publishes the row
	 * data; SetData fills a row from fUsageEvents by row index.
	 */
	public void handleEvent(Event event) {
	
		Object source = event.item;

		switch ( event.type ) {
			case SWT.Selection: {
				if ( source instanceof TableItem ) {
					TableItem item = (TableItem) source;
					Object data = item.getData();
					if ( data instanceof IMemoryUsageEvent ) {
						IMemoryUsageEvent usage = (IMemoryUsageEvent)data;
						usageChart.updateFromEvent(usage);
						ChartPlotter chart = getChartDetail();
						chart.setXLabel("Timestamp: "+usage.getTimeStamp());
					}
					selProvider.setSelection(new StructuredSelection(data));
					selProvider.fireSelectionChangedEvent();
				}
				break;
			}
			case SWT.SetData : {
				Table table = (Table)getSubDetails_1();
				if ( source instanceof TableItem ) {
					TableItem item = (TableItem) source;
					int index = table.indexOf(item);
					// A row past the array's end, which happens when the array is replaced while
					// the row count is stale, is left blank.
					if ( fUsageEvents != null && index < fUsageEvents.length ) {
						IMemoryUsageEvent memEvent = fUsageEvents[index];
						updateTableItem(memEvent, item);
					}
					// The first row is selected as soon as it is filled.
					if ( index == 0 ) table.setSelection(item);
				}
				break;
			}

		}

	}


	/**
	 * Reacts to a range selection in the overview chart by loading that range's events; indices 0
	 * and 2 of the coordinates are the start and end timestamps.
	 */
	public void chartPlotterChanged(ChartPlotterEvent event) {
		// type 2 is a range selection in the overview chart
		if ( event.getType() == 2 ) {
			double[] coords = event.getCoordinates();
			final long t1 = (long)coords[0];
			final long t2 = (long)coords[2];
			// A zero-width range, such as a single click, loads nothing.
			if ( t1 == t2 ) return;
			final IMElement melement = getMElement();
			if ( melement == null ) return;
			Runnable thread = new Runnable() {
				public void run() {
					try {
						fUsageEvents = loadUsageFromTimestamp(melement, t1, t2);
					} finally {
						// Runs even if loading throws, so the array is never left null and the
						// table is refreshed either way.
						if ( fUsageEvents == null ) fUsageEvents = EMPTY_USAGE_EVENTS;
						updateTableAndDetails();
					}
				}
			};
			
			scheduleUpdate(thread, "load stats");
		}
	}



	/**
	 * Total is the sum of the three parts, so 700 used, 200 free and 100 overhead show as 1000;
	 * the event is stored on the item so Selection can recover it.
	 */
	private void updateTableItem(IMemoryUsageEvent usageEvent,
			TableItem item) {
		long overhead = usageEvent.getOverheadMemory();
		long use = usageEvent.getUseMemory();
		long free = usageEvent.getFreeMemory();
		long ts = usageEvent.getTimeStamp();
		String totalString = Long.toString(use+free+overhead);
		String useString = Long.toString(use);
		String freeString = Long.toString(free);
		String overHeadString = Long.toString(overhead);
		String timestamp = Long.toString(ts);
		String[] strings = new String[] {totalString,useString,freeString,overHeadString,timestamp};
		item.setText(strings);
		item.setData(usageEvent);
	}
	
	/**
	 * Collects every event between the two timestamps into an array; a DataCollectionException
	 * during iteration ends reading, returning the events read so far.
	 */
	private IMemoryUsageEvent[] loadUsageFromTimestamp(IMElement melement, long from, long to) {
		ArrayList list = new ArrayList();
	
		Map filter = new HashMap();
		filter.put("from.event_timestamp",new Long(from));
		filter.put("to.event_timestamp",new Long(to));
	
		IMemoryEventIterator it = melement.getUsageEvents(filter);
		try {
			IMemoryEvent event = null;
			int i = 0;
			while( (event = it.next()) != null)
			{
				IMemoryUsageEvent usage = (IMemoryUsageEvent)event;
				list.add(usage);
				i++;
			}
		} catch (DataCollectionException e) {
		} finally {
			try {
				it.close();
			} catch (DataCollectionException e) {}
		}
	
		IMemoryUsageEvent[] events = new IMemoryUsageEvent[list.size()];
		list.toArray(events);
		return events;
	}


	public void dispose() {
		// The event array is dropped before the base page is disposed.
		fUsageEvents = EMPTY_USAGE_EVENTS;
		super.dispose();
	}

	/**
	 * The base page gets its events from the same usage source this page reads.
	 */
	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return getMElement().getUsageEvents(filter);
	}


	protected void changeChartType(int type) {
		usageChart.changeType(type);
	}

	/**
	 * On the UI thread, clears all rows and sets the count to the array length, so SetData refills
	 * rows from the new array; the detail chart shows the first event, or is reset when the array
	 * is empty.
	 */
	private void updateTableAndDetails() {
		postSyncRunnable(new Runnable() {
			public void run() {
				Table table = (Table)getSubDetails_1();
				table.removeAll();
				table.setItemCount(fUsageEvents.length);
				// The hint about selecting a range is removed once any set of events has been
				// loaded.
				table.setToolTipText(null);
				if ( fUsageEvents.length > 0 ) {
					usageChart.updateFromEvent(fUsageEvents[0]);
				} else {
					usageChart.reset();
				}
			}
		});
		
	}
	
}
