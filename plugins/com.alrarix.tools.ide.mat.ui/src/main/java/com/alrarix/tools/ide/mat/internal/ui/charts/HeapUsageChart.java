/*
 * Draws one heap-usage snapshot, either as pie plots or as bar plots, from four single-value data
 * sets: used, free, overhead and their total. initialize must run first, since it creates the data
 * sets that changeType, updateFromEvent and reset all read. The data sets are filled on the
 * calling thread. Every widget change goes through Display.syncExec, which blocks the caller until
 * the UI thread has run it. The public mutators are synchronized on the chart, so an event cannot
 * clear the sets while another call is rebuilding the plots.
 */
package com.alrarix.tools.ide.mat.internal.ui.charts;

import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.PiePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.widgets.Display;

public class HeapUsageChart {

    /**
     * Styles in the fixed order used, free, overhead, total; the four getters index into this
     * order, so reordering the array changes which series gets which color.
     */
    PlotStyle[] defaultStyles;
    {
        // An instance initializer, so each chart gets its own style objects before the constructor
        // body stores chartPlot.
        defaultStyles = new PlotStyle[]{
                new PlotStyle(DefaultColors.DARK_BLUE, 1, 2, null, "Used"), //$NON-NLS-1$
                new PlotStyle(DefaultColors.DARK_RED, 1, 2, null, "Free"), //$NON-NLS-1$
                new PlotStyle(DefaultColors.MEDIUM_ORANGE, 1, 2, null, "Overhead"), //$NON-NLS-1$
                new PlotStyle(DefaultColors.MEDIUM_GREEN, 1, 2, null, "Total") //$NON-NLS-1$
        };
    }

    public PlotStyle getUsedStyle() {
        return defaultStyles[0];
    }

    public PlotStyle getFreeStyle() {
        return defaultStyles[1];
    }

    public PlotStyle getOverheadStyle() {
        return defaultStyles[2];
    }

    public PlotStyle getTotalStyle() {
        return defaultStyles[3];
    }
    
    public ChartPlotter getChartPlotter() {
        return chartPlot;
    }

    protected final ChartPlotter chartPlot;   
    public HeapUsageChart(ChartPlotter ch) {
        chartPlot = ch;
    }

    /**
     * These are null until initialize runs; after updateFromEvent each one holds exactly one
     * key-value pair.
     */
    KeyValueSet overSet, freeSet, useSet, totalSet;

    public KeyValueSet getOverheadSet() {
        return overSet;
    }


    public KeyValueSet getFreeSet() {
        return freeSet;
    }


    public KeyValueSet getUsedSet() {
        return useSet;
    }


    /**
     * Replaces all four sets with new empty ones, so plots built earlier by changeType would still
     * point at the old sets; call it before changeType.
     */
    public synchronized void initialize() {

        final Display display = chartPlot.getDisplay();
        overSet = new KeyValueSet();
        freeSet = new KeyValueSet();
        useSet = new KeyValueSet();
        totalSet = new KeyValueSet();
        display.syncExec(new Runnable() {
            public void run() {
                chartPlot.setTitle("Heap Usage Snapshot");
                chartPlot.setToolTipText("Select a range in the overview chart to display details");
                chartPlot.getChartEngine().enableSelection(false);
                
            } 
        });
    }

    
    public synchronized void changeType(final int type) {


        final Display display = chartPlot.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {                
                // 19 and 20 are the pie chart types
                if ((type == 19) ||
                    (type == 20)) {
                    // Pie branch: three plots for used, free and overhead, each with its style; no
                    // total plot is added.
                    chartPlot.removeAll();
                    Plot plot;
                    plot = new PiePlot.PPlot(chartPlot, type, useSet);
                    getUsedStyle().copyTo(plot);
                    plot = new PiePlot.PPlot(chartPlot, type, freeSet);
                    getFreeStyle().copyTo(plot);
                    plot = new PiePlot.PPlot(chartPlot, type, overSet);
                    getOverheadStyle().copyTo(plot);
                    chartPlot.getChartEngine().setFlagPoleEnable(false);
                    chartPlot.setYFormat(ChartStyles.STANDARD_DECIMAL_FORMAT);
                    chartPlot.setXMinMax(0, 0);
                    chartPlot.setYMinMax(0, 0);
                } else {
                    // Bar branch: four plots including the total, a y axis labelled in bytes with
                    // grids, and no x grid labels, because updateFromEvent puts the event
                    // timestamp in the x label.
                    chartPlot.removeAll();
                    chartPlot.setYLabel("Size (bytes)");
                    chartPlot.setYFormat(ChartStyles.STANDARD_DECIMAL_FORMAT);
                    chartPlot.showXGridLabels(false);
                    chartPlot.showYGrids(true);
                    Plot plot;
                    plot = new BarPlot(chartPlot, type, useSet);
                    getUsedStyle().copyTo(plot);
                    plot = new BarPlot(chartPlot, type, freeSet);
                    getFreeStyle().copyTo(plot);
                    plot = new BarPlot(chartPlot, type, overSet);
                    getOverheadStyle().copyTo(plot);
                    // The total bar only gets a name; no PlotStyle is applied to it.
                    plot = new BarPlot(chartPlot, type, totalSet);
                    plot.setName("Total");
                    chartPlot.setXMinMax(0, 0);
                    chartPlot.setYMinMax(0, 0);
                    chartPlot.syncRefresh();
            }
            } 
        });

    }

    /**
     * Clears the sets and refills them on the calling thread, then updates the widgets on the UI
     * thread. For example, used 600, free 300 and overhead 100 give one value in each set and a
     * total of 1000.
     */
    public synchronized void updateFromEvent(final IMemoryUsageEvent usageEvent) {
        // Remove previous data
        overSet.clear(false);
        freeSet.clear(false);
        useSet.clear(false);
        totalSet.clear(false);

        // Add new data
        long overheadMem = usageEvent.getOverheadMemory();
        long useMem = usageEvent.getUseMemory();
        long freeMem = usageEvent.getFreeMemory();
        
        overSet.addValue("Overhead", overheadMem, false);
        freeSet.addValue("Free", freeMem, false);
        useSet.addValue("Used", useMem, false);
        totalSet.addValue("Total", useMem + freeMem + overheadMem, false);

        final Display display = chartPlot.getDisplay();

        // Update Gui
        display.syncExec(new Runnable() {
            public void run() {
                chartPlot.setXLabel("Timestamp: " + usageEvent.getTimeStamp());
                chartPlot.setToolTipText(null);
                // Reads the first plot, so changeType must have added plots before the first
                // event. Pie types 19 and 20 take the pie range here.
                if ((chartPlot.getPlots()[0].getType() != 19)
                        && (chartPlot.getPlots()[0].getType() != 20)) {
                    // For bar types the y range runs from 0 to the larger of the setup maximum and
                    // the current maximum. For example, a setup maximum of 1000 and a current
                    // maximum of 1500 give a range of 0 to 1500.
                    chartPlot.setYMinMax(0, Math.max(chartPlot
                            .getChartEngineSetup().YMax, chartPlot
                            .getCurrentYMax()));
                } else
                    chartPlot.setYMinMax(0, 0);
                
                chartPlot.syncRefresh();
            }
        });
    }

    /**
     * Empties the data sets but keeps the plots, clears the x label and restores the hint tooltip
     * that initialize sets.
     */
    public synchronized void reset() {
        // Remove previous data
        overSet.clear(false);
        freeSet.clear(false);
        useSet.clear(false);
        totalSet.clear(false);

        final Display display = chartPlot.getDisplay();

        // Update Gui
        display.syncExec(new Runnable() {
            public void run() {
                chartPlot.setXLabel("");
                chartPlot.setToolTipText("Select a range in the overview chart to display details");
                chartPlot.syncRefresh();
                chartPlot.setYMinMax(0, 0);
            }
        });
    }


}
