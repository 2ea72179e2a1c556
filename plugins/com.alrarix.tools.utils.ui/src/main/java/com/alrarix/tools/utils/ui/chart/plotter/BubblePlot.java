/*
 * Pairs two plots of one type, one for each point set, as a combined plot whose type must be in
 * BUBBLE_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class BubblePlot extends CombinedPlots {

	static final int[] BUBBLE_TYPES = new int[] {
		17, 
		18 
	};

	class BullePlot extends Plot {
		public BullePlot(ChartPlotter chartPlotter, int type, IPointSet keySet) {
			super(chartPlotter, "", type, null, keySet);
			checkTypes(type, BUBBLE_TYPES);
		}
	}

	public BubblePlot(ChartPlotter chartPlotter, int type, IPointSet pointSet1, IPointSet pointSet2) {
		// Null starts from the empty array; setPlots then stores a copy of the two-element array,
		// so getPlot(0) returns the pointSet1 plot and getPlot(1) the pointSet2 plot.
		super(null);
		Plot[] fPlots = new Plot[2];
		fPlots[0] = new BullePlot(chartPlotter, type, pointSet1);
		fPlots[1] = new BullePlot(chartPlotter, type, pointSet2);
		setPlots(fPlots);
	}
}
