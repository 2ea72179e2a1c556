/*
 * Pairs a high-values plot and a low-values plot of one type as a combined plot whose type must be
 * in HIGH_LOW_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class HighLowPlot extends CombinedPlots {

	static final int[] HIGH_LOW_TYPES = new int[] {
		10, 
		11 
	};

	class HLPlot extends Plot {
		public HLPlot(ChartPlotter chartPlotter, int type, IPointSet keySet) {
			super(chartPlotter, "", type, null, keySet);
			checkTypes(type, HIGH_LOW_TYPES);
		}
	}

	public HighLowPlot(ChartPlotter chartPlotter, int type, IPointSet highValues, IPointSet lowValues) {
		// Null starts from the empty array; setPlots stores a copy, so getPlot(0) returns the high
		// values and getPlot(1) the low values.
		super(null);
		Plot[] _fPlots = new Plot[2];
		_fPlots[0] = new HLPlot(chartPlotter, type, highValues);
		_fPlots[1] = new HLPlot(chartPlotter, type, lowValues);
		setPlots(_fPlots);
	}
}
