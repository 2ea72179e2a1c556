/*
 * Plot over a point set; the type must be in SCATTER_TYPE, or IllegalArgumentException is thrown
 * after the base constructor has run.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class ScatterPlot extends Plot {

	static final int[] SCATTER_TYPE = new int[] {
		14,
	};
	public ScatterPlot(ChartPlotter chart, int type, IPointSet pointSet) {
		super(chart, "", type, null, pointSet);
		checkTypes(type, SCATTER_TYPE);
	}
}
