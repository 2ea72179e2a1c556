/*
 * Single-method callback that receives PlotChangeEvent notifications.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

public interface IPlotChangeListener {
    void plotChanged(PlotChangeEvent event);
}
