/*
 * Callback that receives ChartPlotterEvent notifications, such as zoom or selection.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

public interface IChartPlotterEventListener {

    void chartPlotterChanged(ChartPlotterEvent event);
}
