/*
 * Builds a single plot with an empty name over a point set or a key set. Either constructor checks
 * the type against the four codes in LINE_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class LinePlot extends Plot {

	static final int[] LINE_TYPES = new int[] {
		0, 
		1,
		2,
		3 
	};
	
	public LinePlot(ChartPlotter chartPlotter, int type, IPointSet pointSet) {
		super(chartPlotter, "", type, null, pointSet);
		checkTypes(type, LINE_TYPES);
	}
	
	public LinePlot(ChartPlotter chartPlotter, int type, IKeySet keySet) {
		super(chartPlotter, "", type, null, keySet);
		checkTypes(type, LINE_TYPES);
	}
}
