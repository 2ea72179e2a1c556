/*
 * Builds a single plot with an empty name over either a point set or a key set. Both constructors
 * check the type against BAR_TYPES after the superclass constructor has run.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class BarPlot extends Plot {
	
	static final int[] BAR_TYPES = new int[] {
		4, 
		5, 
		6, 
		7
	};
	
	public BarPlot(ChartPlotter chartPlotter, int type, IPointSet pointSet) {
		super(chartPlotter, "", type, null, pointSet);
		checkTypes(type, BAR_TYPES);
	}
	
	public BarPlot(ChartPlotter chartPlotter, int type, IKeySet keySet) {
		super(chartPlotter, "", type, null, keySet);
		checkTypes(type, BAR_TYPES);
	}
}
