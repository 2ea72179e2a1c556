/*
 * Plots one line per series on top of the timeline view's window and scroll logic, and labels each
 * line with its series number.
 */
package com.alrarix.tools.ide.mat.ui.charts;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.widgets.Composite;

public class BandHistoryChart extends AbstractTimelineChartView {

    private final static String title = "Outstanding Allocations";

    private final static String ylabel = "Allocation Call Counts";

    public BandHistoryChart( ) {
        super(title);
    }

    @Override
    public void createControl( Composite parent ) {
        // fPlotter exists only after the parent has built the controls, so the y label is set
        // afterwards.
        super.createControl(parent);
        fPlotter.setYLabel(ylabel);
    }

    @Override
    public String getToolTipText() {
        return "";
    }

    /**
     * Wraps the whole data set for one series in a point set and builds a thin line plot for it on
     * fPlotter, named after the series. Only the set is returned, so update can track it.
     */
    @Override
    protected TimelinePointsSet[] createSets( ITargetDataSet dataSet,
            int seriesNumber ) {
        TimelinePointsSet pointSet = new TimelinePointsSet(dataSet, seriesNumber);
        Plot plot = new LinePlot(fPlotter, 2, pointSet);
        plot.setName(getLegendLabel(seriesNumber));
        plot.setLineThickness(1);
        plot.setPointStyle(4);
        return new TimelinePointsSet[] {pointSet};
    }
    
    public String getLegendLabel( int binNum ) {
        return new StringBuilder(String.valueOf(binNum)).toString();
    }

    @Override
    public DataKey getDataKey() {
        return null;
    }
    
}
