/*
 * Replays memory data for a chosen time range: it steps through bins, bands or usage snapshots and
 * draws each one in the details chart. Meanwhile, the allocation and free events between
 * consecutive snapshots are plotted as bars in the overview chart. loadDetails records the replay
 * type and range and schedules replay, which clears the four shared overview point sets and hands
 * off to loadBins, loadBands or loadUsage. Each of those iterates its snapshot events and calls
 * loadTrace for the interval between the previous snapshot timestamp and the current one, so trace
 * points build up across the whole run. Chart changes are posted to the UI thread through
 * postSyncRunnable or postAsyncRunnable, and the Filters menu narrows only the trace queries.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.charts.ChartStyles;
import com.alrarix.tools.ide.mat.internal.ui.charts.HeapUsageChart;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterDialog;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.chart.model.FixedPoint2DSet;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.model.Point2D;
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotterEvent;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Page with a details chart for snapshots and an overview chart for individual trace events; it
 * has no overview loading job of its own and is filled only through loadDetails.
 */
public class OverAllPage extends AReplayMATPage {
    
    /**
     * Replay type codes; replay switches on these to pick loadBins, loadBands or loadUsage, and
     * any other value makes replay clear the sets and draw nothing.
     */
    public static final int BINS_REPLAY = 0;
    public static final int BANDS_REPLAY = 1;
    public static final int USAGE_REPLAY = 2;
    
    /**
     * Replay type and time range stored by loadDetails and read later by replay in the scheduled
     * update.
     */
    int fReplayType = BINS_REPLAY;
    long fFromTimestamp = 0;
    long fToTimestamp = 0;
    
    /**
     * Filter map edited by the Filters dialog; loadTrace copies it into each trace-event query,
     * while the bins, bands and usage queries build their filters from timestamps only.
     */
    protected Map fGlobalFilter = new HashMap();
    
    /**
     * Per-event bar values for the overview: every trace event adds one point to each of these
     * four sets, so they stay index-aligned and their resolution is reset by loadTrace from the
     * chart width.
     */
    FixedPoint2DSet fAllocatedSet = new FixedPoint2DSet(20);
    FixedPoint2DSet fRequestedSet = new FixedPoint2DSet(20);

    /**
     * Free events are stored here as negative sizes, so deallocations are drawn below the axis.
     */
    FixedPoint2DSet fFreeAllocatedSet = new FixedPoint2DSet(20);
    FixedPoint2DSet fFreeRequestedSet = new FixedPoint2DSet(20);
    
    public OverAllPage(MATEditor editor) {
        // The details sub-panels, the overview zoom menu and the refresh button are switched off
        // because this page is driven only by loadDetails.
        super(editor, ".overAllPage", "Trace Details");
        noSubDetails_1();
        noSubDetails_2();
        setDetailsAndOverviewWeight(50,50);
        noChartOverviewZoomMenu();
        setRefreshButton(false);
    }

	/**
	 * Sets up the details chart labels and adds a "Chart types" radio submenu; each item passes
	 * its own type code to changeChartDetailsType, with the first item selected at start.
	 */
	protected void initChartPlotter(final ChartPlotter chart) {
		chart.setNoPlotMessage("The trace details is started in the context menu of the bins,"
				+ " bands or usage chart overview (the default is the bins page).");
		// These labels only match the bands view; loadBins and loadBands reset title and labels
		// when a replay starts.
		chart.setTitle("Bands Allocation");
        chart.setXLabel("Bands");
        chart.setYLabel("Blocks");
        chart.setYFormat(ChartStyles.STANDARD_DECIMAL_FORMAT);
        chart.showXGridLabels(false);
        
        final Menu menu = chart.getMenu();
        
        //Create a menu to switch between different chart models
        MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText("Chart types");
        final Menu typesMenu = new Menu(item);
        item.setMenu(typesMenu);

        MenuItem sub = new MenuItem(typesMenu, SWT.RADIO);
        sub.setText("BarChart");
        sub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartDetailsType(4);
            }
        });
        sub.setSelection(true);
        
        sub = new MenuItem(typesMenu, SWT.RADIO);
        sub.setText("BarChart_3D");
        sub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartDetailsType(5);
            }
        });


        sub = new MenuItem(typesMenu, SWT.RADIO);
        sub.setText("Differentiator");
        sub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartDetailsType(15);
            }
        });

        sub = new MenuItem(typesMenu, SWT.RADIO);
        sub.setText("Differentiator_3D");
        sub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartDetailsType(16);
            }
        });
	}
	
	/**
	 * Binds four bar plots to the shared point sets, then builds the overview context menu: a jump
	 * to the traces page, chart type choices and the event filter dialog.
	 */
	protected void initOverviewChart(final ChartPlotter chartOverview) {
	
		ChartStyles.setOverviewStyle(chartOverview);
        chartOverview.setTitle("Allocation Details");
        chartOverview.setXLabel("Timestamp");
        chartOverview.setYLabel("Size (bytes)");
        chartOverview.setToolTipText("To populate the chart select 'Show in trace details' context menu from other charts");
		
        //Initialize the charts
        Plot plot = new BarPlot(chartOverview, 4, fRequestedSet);
        plot.setName("Allocations Requested");
        // Zero values do not affect the scale; every event writes 0 into the two sets of the
        // opposite kind.
        plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
        plot.setEnable(true);
        
        plot = new BarPlot(chartOverview, 4, fFreeRequestedSet);
        plot.setName("Deallocations Requested");
        plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
        plot.setEnable(true);
        
        plot = new BarPlot(chartOverview, 4, fAllocatedSet);
        plot.setName("Allocations Actual");
        plot.setEnable(false);
        plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
        
        plot = new BarPlot(chartOverview, 4, fFreeAllocatedSet);
        plot.setName("Deallocations Actual");
        plot.setEnable(false);
        plot.getChartDataProvider().ignoreZeroValuesWhenScaling(true);
        
        final Menu menu = chartOverview.getMenu();
        
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText("Trace Details...");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Takes the time range from the first and last points of the requested set; for
                // example, points at 1200 and 5400 open the traces page for 1200 to 5400. When the
                // set is empty, the item does nothing.
                int size = fRequestedSet.size();
                if (size > 0) {
                    Point2D point1 = fRequestedSet.getPointAtIndex(0);
                    Point2D point2 = fRequestedSet.getPointAtIndex(size-1);
                    double fromTimestamp = point1.getX();
                    double toTimestamp = point2.getX();
                    
                    MATEditor editor = getMATEditor();
                    TracesPage tracesPage = editor.getTracesPage();
                    // The traces page is activated before the event is sent to its details chart,
                    // so the user lands on the page that shows the range.
                    editor.setActivePage(tracesPage.getPageIndex());
                    // The range is passed as two chart coordinates with zero Y values;
                    // tracesPage.chartPlotterChanged receives it as if it had been chosen on its
                    // own chart.
                    double[] coords = new double[]{fromTimestamp, 0, toTimestamp, 0.0};
                    tracesPage.chartPlotterChanged(new ChartPlotterEvent(tracesPage.getChartDetail(),
                                    2, coords));
                }
            }
        });
        
        new MenuItem(menu, SWT.SEPARATOR);
        
        //ADD Chart types menu item
        item = new MenuItem(menu, SWT.CASCADE);
        item.setText("Chart types");
        final Menu typesMenu = new Menu(item);
        item.setMenu(typesMenu);

        //BarChart selection
        
        item = new MenuItem(typesMenu, SWT.RADIO);
        item.setSelection(true);
        item.setText("BarChart");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
            	changeChartOverviewType(4);
            }
        });

        //BarChart_3D selection
        item = new MenuItem(typesMenu, SWT.RADIO);
        item.setSelection(false);
        item.setText("BarChart_3D");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
            	changeChartOverviewType(5);
            }
        });
        
        item = new MenuItem(typesMenu, SWT.RADIO);
        item.setSelection(false);
        item.setText("Differentiator");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartOverviewType(15);
            }
        });

        //DIFFERENTIAL_3D selection
        item = new MenuItem(typesMenu, SWT.RADIO);
        item.setSelection(false);
        item.setText("Differentiator_3D");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                changeChartOverviewType(16);
            }
        });

        item = new MenuItem(menu, SWT.SEPARATOR);

        item = new MenuItem(menu, SWT.PUSH);
        item.setText("Filters...");
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // The dialog is seeded with the current filter; on OK the map is emptied and
                // refilled with the dialog values, so removed entries disappear. Cancel keeps it
                // unchanged. The new filter only takes effect at the next replay.
                MatFilterDialog filter = new MatFilterDialog(fEditor.getSite().getShell(), "Memory Events Filter", fGlobalFilter, getMElement(), true);
                if (filter.open() == Dialog.OK) {
                    fGlobalFilter.clear();
                    fGlobalFilter.putAll(filter.getValues());
                }
            }
        });

	}

	/**
	 * No spinner is used because loading happens only through loadDetails.
	 */
	protected void initialize() {
	    hideSpinner();
	}

	/**
	 * Returns a job that finishes at once with OK, so the base page's overview loading does
	 * nothing here; the overview is filled by loadTrace during a replay.
	 */
	protected Job loadChartOverview(long offset, boolean reset) {
		//Noop
	    return new Job("Fake") {
	        protected IStatus run(IProgressMonitor monitor) {
	            return Status.OK_STATUS;
	        }
	    };
	}
	
	/**
	 * Stores type and range in fields before scheduling, since replay reads them only from the
	 * fields.
	 */
	protected void loadDetails(final int type, final long fromTimeStamp, final long toTimestamp) {
	    fReplayType = type;
	    fFromTimestamp = fromTimeStamp;
	    fToTimestamp = toTimestamp;
    Runnable thread = new Runnable() {
        public void run() {
            // The replay delay is set to zero before replaying; loadBins forces a synchronous
            // chart refresh per snapshot only when this delay is above zero.
            fReplayDelay=0;
            replay();
        }
    };
    scheduleUpdate(thread, "Loading details");
	}


    /**
     * Does nothing without a current element; otherwise clears the overview sets once, so trace
     * points from all segments of this replay build up in them.
     */
    protected void replay() {
        IMElement melement = getMElement();
        if (melement==null) {
            return;
        }
        
        fAllocatedSet.removeAllPoints(false);
        fRequestedSet.removeAllPoints(false);
        fFreeAllocatedSet.removeAllPoints(false);
        fFreeRequestedSet.removeAllPoints(false);
        
        switch (fReplayType) {
        case BINS_REPLAY:
            loadBins(melement, fFromTimestamp, fToTimestamp);
            break;
        case BANDS_REPLAY:
            loadBands(melement, fFromTimestamp, fToTimestamp);
            break;
        case USAGE_REPLAY:
            loadUsage(melement, fFromTimestamp, fToTimestamp);
            break;
        default:
            break;
        
        }
    }
	
	/**
	 * Queries trace events between two timestamps and appends one bar per event to each overview
	 * set; called once per snapshot by the three loaders.
	 */
	protected void loadTrace(IMElement melement, long fromTimestamp, long toTimestamp) {
        IMemoryEventIterator iterator = null;
        
        try {
            HashMap filter = new HashMap();
            // A fresh map per call, so the timestamp keys added below never leak into
            // fGlobalFilter.
            filter.putAll(fGlobalFilter);
            
            if (fromTimestamp > 0) {
                filter.put("from.event_timestamp", new Long(fromTimestamp));
            }
            // The upper bound is left out when it equals the lower one; for example, from=100 and
            // to=100 gives a query with only a lower bound at 100.
            if ((toTimestamp > 0) && (fromTimestamp != toTimestamp)) {
                filter.put("to.event_timestamp", new Long(toTimestamp));
            }
            
            // Holder the UI runnable writes the width into; width is read after the post returns.
            final Point point = new Point(0,0);
            
            postSyncRunnable(new Runnable() {
                public void run() {
                    ChartPlotter chart = getChartOverview();
                    point.x = chart.getClientArea().width;
                    if (point.x == 0) {
                        // Falls back to the preferred width when the chart has not been laid out
                        // yet and its client area is 0 wide.
                        point.x = chart.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                    }
                }
            });
            
            int width = point.x;
            // One point per 5 pixels; a 600 pixel wide chart gives sizes of 120 for all four sets.
            int points = width/5;
            fAllocatedSet.setSize(points);
            fRequestedSet.setSize(points);
            fFreeAllocatedSet.setSize(points);
            fFreeRequestedSet.setSize(points);
            
            iterator = melement.getTraceEvents(filter);
                
            IMemoryEvent event = null;
            while (((event = iterator.next()) != null) && !isReplayStopped()) {
                IMemoryTraceEvent traceEvent = (IMemoryTraceEvent) event;
                
                long allocated = traceEvent.getAllocatedSize();
                long requested = traceEvent.getRequestedSize();
                long timestamp = traceEvent.getTimeStamp();
                // A requested size of -1 is replaced by the allocated size; for example, allocated
                // 64 with requested -1 puts 64 in both the requested and actual bars.
                if (requested == -1) {
                    requested = allocated;
                }
                // A free event writes negative sizes to the free sets and 0 to the allocation
                // sets, and an allocation does the reverse, so all four sets get one point per
                // event; only the last add of each event passes true.
                if (!traceEvent.isAllocation()) {
                 
                    fFreeAllocatedSet.addPoint(timestamp, -allocated, false);
                    fFreeRequestedSet.addPoint(timestamp, -requested, false);

                    fAllocatedSet.addPoint(timestamp, 0, false);
                    fRequestedSet.addPoint(timestamp, 0, true);

                } else {
                    fAllocatedSet.addPoint(timestamp, allocated, false);
                    fRequestedSet.addPoint(timestamp, requested, false);

                    fFreeAllocatedSet.addPoint(timestamp, 0, false);
                    fFreeRequestedSet.addPoint(timestamp, 0, true);
                }
                
                replayPause();
            }
            
            
            // fAllocatedSet receives a point for every event of either kind, so the hint appears
            // only when the whole replay so far matched no trace event.
            postSyncRunnable(new Runnable() {
                public void run() {
                    if (fAllocatedSet.size() > 0) {
                        getChartOverview().setToolTipText(null);
                    } else {
                        getChartOverview().setToolTipText("Selected region does not contain any allocation");
                    }
                }
            });
            
        } catch (DataCollectionException e) {
            e.printStackTrace();
            // Unable to get iterator 
            
        } finally {
            // The iterator is closed even after a failed query, and a failure while closing is
            // dropped so it cannot hide the loading result.
            try {
                if (iterator != null) {
                    iterator.close();
                }
            } catch (DataCollectionException e) {
            }
        }
	}

	/**
	 * Replays bins snapshots: the details chart shows allocate and free counts per bin size for
	 * the current snapshot, and the overview gets the trace events leading up to it.
	 */
	protected void loadBins(IMElement melement, long fromTimestamp, long toTimestamp) {
        IMemoryEventIterator iterator = null;
        
        try {
            HashMap filter = new HashMap();
            if (fromTimestamp > 0) {
                filter.put("from.event_timestamp", new Long(fromTimestamp));
            }
            if ((toTimestamp > 0) && (fromTimestamp != toTimestamp)) {
                filter.put("to.event_timestamp", new Long(toTimestamp));
            }
            
            //Find max value
            final int max = melement.getBinsMaxAllocated(filter);
            
            final KeyValueSet allocationSet = new KeyValueSet();
            // Keys are bin sizes as decimal strings, so the sets are given a comparator for their
            // order on the X axis.
            allocationSet.setComparator(new KeyValueSet.StringNumberComparator());
            final KeyValueSet freeSet = new KeyValueSet();
            freeSet.setComparator(new KeyValueSet.StringNumberComparator());
            
            // The chart is rebuilt before iteration: old plots are removed and the current X range
            // is kept. The two bar plots are bound to the sets, which are refilled in place for
            // each snapshot.
            postSyncRunnable(new Runnable() {
                public void run() {
                    
                    ChartPlotter chartDetails = getChartDetail();
                    chartDetails.removeAll();
                    chartDetails.setTitle("Bins Statistics");
                    chartDetails.setXLabel("Bins");
                    chartDetails.setYLabel("Count");
                    chartDetails.setToolTipText(null);
                    
                    double xMin = chartDetails.getCurrentXMin();
                    double xMax = chartDetails.getCurrentXMax();
                    chartDetails.setYMinMax(0, max);
                    chartDetails.setXMinMax(xMin, xMax);
                    
                    Plot plot = new BarPlot(chartDetails, 4, allocationSet);
                    plot.setName("Allocation");
                    plot = new BarPlot(chartDetails, 4, freeSet);
                    plot.setName("Free");
                }
            });

            iterator = melement.getBinsEvents(filter);
                
            IMemoryEvent event = null;
            while (((event = iterator.next()) != null) && !isReplayStopped()) {
                
                final IMemoryBinsEvent binsEvent = (IMemoryBinsEvent) event;
                final IMemoryBinsEvent.Bin[] bins = binsEvent.getBins();
                
                //Clear all values for current event
                allocationSet.clear(false);
                freeSet.clear(false);
                
                //Populate the Keys
                for (int j = 0; j< bins.length; j++) {
                    long size = bins[j].size;
                    long nAllocate = bins[j].nAllocate;
                    long nFree = bins[j].nFree;
                    
                    final String key = Long.toString(size);
                    
                    freeSet.addValue(key, nFree, false);
                    allocationSet.addValue(key, nAllocate, false);
                }
                
                postSyncRunnable(new Runnable() {
                    public void run() {
                        ChartPlotter chart = getChartDetail(); 
                        chart.setXLabel("Timestamp: "+binsEvent.getTimeStamp());
                        // With the zero delay set by loadDetails, no per-snapshot refresh happens;
                        // the chart is refreshed once after the loop.
                        if (fReplayDelay>0) {
                            getChartDetail().syncRefresh();
                        }
                    }
                });
                
                // The parameters serve as a moving window: snapshots at 100 and 250 produce trace
                // loads for (original from, 100) and then (100, 250).
                toTimestamp = binsEvent.getTimeStamp();
                
                loadTrace(melement, fromTimestamp, toTimestamp);
                fromTimestamp =  toTimestamp;
                
                replayPause();
            }
            
            getChartDetail().asyncRefresh();
            
        } catch (DataCollectionException e) {
            e.printStackTrace();
            // Unable to get iterator 
            
        } finally {
            try {
                if (iterator != null) {
                    iterator.close();
                }
            } catch (DataCollectionException e) {
            }
        }
    }

    /**
     * Replays bands snapshots like loadBins, showing used and free blocks per band size; setup and
     * label updates here are posted asynchronously.
     */
    protected void loadBands(IMElement melement, long fromTimestamp, long toTimestamp) {
        IMemoryEventIterator iterator = null;
        
        try {
            HashMap filter = new HashMap();
            if (fromTimestamp > 0) {
                filter.put("from.event_timestamp", new Long(fromTimestamp));
            }
            if ((toTimestamp > 0) && (fromTimestamp != toTimestamp)) {
                filter.put("to.event_timestamp", new Long(toTimestamp));
            }
            
            //Find max value
            final int bandMaxUsed = melement.getBandMaxUsed(filter);
            final int bandMaxFreed = melement.getBandMaxFreed(filter);
            // The Y range covers both series, so neither used nor free bars are cut off.
            final int max = Math.max(bandMaxUsed, bandMaxFreed);
            
            final KeyValueSet allocationSet = new KeyValueSet();
            allocationSet.setComparator(new KeyValueSet.StringNumberComparator());
            final KeyValueSet freeSet = new KeyValueSet();
            freeSet.setComparator(new KeyValueSet.StringNumberComparator());
            
            postAsyncRunnable(new Runnable() {
                public void run() {
                    
                    ChartPlotter chartDetails = getChartDetail();
                    chartDetails.removeAll();
                    chartDetails.setTitle("Bands Allocation");
                    chartDetails.setXLabel("Bands");
                    chartDetails.setYLabel("Blocks");
                    chartDetails.setToolTipText(null);
                    
                    double xMin = chartDetails.getCurrentXMin();
                    double xMax = chartDetails.getCurrentXMax();
                    chartDetails.setYMinMax(0, max);
                    chartDetails.setXMinMax(xMin, xMax);
                    
                    Plot plot = new BarPlot(chartDetails, 4, allocationSet);
                    plot.setName("Used Blocks");
                    plot = new BarPlot(chartDetails, 4, freeSet);
                    plot.setName("Free Blocks");
                }
            });

            iterator = melement.getBandEvents(filter);
                
            IMemoryEvent event = null;
            while (((event = iterator.next()) != null) && !isReplayStopped()) {
                
                final IMemoryBandsEvent bandsEvent = (IMemoryBandsEvent) event;
                final IMemoryBandsEvent.Band[] bands = bandsEvent.getBands();
                
                //Clear all values for current event
                allocationSet.clear(false);
                freeSet.clear(false);
                
                //Populate the Keys
                for (int j = 0; j< bands.length; j++) {
                    long size = bands[j].size;
                    final long totalBlocks = bands[j].totalBlocks;
                    final long freeBlocks = bands[j].freesBlocks;
                    
                    final String key = Long.toString(size);
                    
                    freeSet.addValue(key, freeBlocks, false);
                    // Used blocks are derived as total minus free; for example, a band with 10
                    // blocks and 3 free shows 7 used and 3 free.
                    allocationSet.addValue(key, totalBlocks-freeBlocks, false);
                }
                
                postAsyncRunnable(new Runnable() {
                    public void run() {
                        ChartPlotter chart = getChartDetail(); 
                        chart.setXLabel("Timestamp: "+bandsEvent.getTimeStamp());
                    }
                });
                
                // The same moving window as in loadBins: each snapshot pulls in the trace events
                // since the previous one.
                toTimestamp = bandsEvent.getTimeStamp();
                loadTrace(melement, fromTimestamp, toTimestamp);
                fromTimestamp =  toTimestamp;

                //Pause a little
                replayPause();
                
            }
            
            getChartDetail().asyncRefresh();
            
        } catch (DataCollectionException e) {
            e.printStackTrace();
            // Unable to get iterator 
            
        } finally {
            try {
                if (iterator != null) {
                    iterator.close();
                }
            } catch (DataCollectionException e) {}
        }
    }
    
    /**
     * Replays usage snapshots into a HeapUsageChart built on the details chart, loading the trace
     * events between consecutive snapshots into the overview.
     */
    protected void loadUsage(IMElement melement, long fromTimestamp, long toTimestamp) {
        
        HashMap filter = new HashMap();    
        if (fromTimestamp > 0) {
            filter.put("from.event_timestamp", new Long(fromTimestamp));
        }
        if ((toTimestamp > 0) && (fromTimestamp != toTimestamp)) {
            filter.put("to.event_timestamp", new Long(toTimestamp));
        }

        final HeapUsageChart usage = new HeapUsageChart(getChartDetail());
        usage.initialize();
        // The code 4 matches the code sent by the BarChart menu items above.
        usage.changeType(4);
        
        // The iterator is obtained before the try, so the finally block only runs once an iterator
        // exists and can close it without a null check.
        IMemoryEventIterator iterator = melement.getUsageEvents(filter);
        
        try {   
            IMemoryEvent event = null;
            while (((event = iterator.next()) != null) && !isReplayStopped()) {
                IMemoryUsageEvent usageEvent = (IMemoryUsageEvent) event;
                usage.updateFromEvent(usageEvent);
                
                toTimestamp = usageEvent.getTimeStamp();
                // As in the other loaders, each usage snapshot closes the window opened by the
                // previous one.
                loadTrace(melement, fromTimestamp, toTimestamp);
                fromTimestamp =  toTimestamp;

                //Pause a little
                replayPause();
            }
            
        } catch (DataCollectionException e) {
            // Failures here go to the plugin log, while loadBins, loadBands and loadTrace print
            // the stack trace instead.
            MATUIPlugin.getDefault().log(e);
        } finally {
            try {
                iterator.close();
            } catch (DataCollectionException e) {
            }
        }
    }
}
