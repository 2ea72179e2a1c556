/*
 * Holds a shared grouping number format and applies a compact overview look to a chart plotter: no
 * grid lines, no zoom on selection, small margins and a small minimum size.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import java.text.DecimalFormat;

public class ChartStyles {
	
	public final static DecimalFormat STANDARD_DECIMAL_FORMAT = new DecimalFormat("#,###");
	
	
	static void setOverviewStyle(ChartPlotter chart) {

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
