/*
 * Holds shared chart settings: a grouped whole-number format, and a compact style for small
 * overview charts with no grids, no zoom on selection, tight margins and a small minimum size.
 */
package com.alrarix.tools.ide.mat.internal.ui.charts;

import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import java.text.DecimalFormat;

public class ChartStyles {


    /**
     * Formats 1234567 as 1,234,567 where the locale groups digits with commas, and rounds away any
     * fraction.
     */
    public final static DecimalFormat STANDARD_DECIMAL_FORMAT = new DecimalFormat("#,###");

    public static void setOverviewStyle(ChartPlotter chart) {
        chart.showXGrids(false);
        chart.showYGrids(false);
        chart.setZoomOnSelection(false);
        chart.setMargins(2, 2, 2, 10);
        chart.setXFormat(STANDARD_DECIMAL_FORMAT);
        chart.setYFormat(STANDARD_DECIMAL_FORMAT);
        chart.setMinimumWidth(60);
        chart.setMinimumHeight(10);
    }

}
