/*
 * Builds a single plot with an empty name over a point set, and checks its type against the three
 * codes in AREA_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class AreaPlot extends Plot {

	static final int[] AREA_TYPES = new int[] {
		12, 
		13,
		21,
	};

	public AreaPlot(ChartPlotter chartPlotter, int type, IPointSet pointSet) {
		super(chartPlotter, "", type, null, pointSet);
		checkTypes(type, AREA_TYPES);
	}
}
