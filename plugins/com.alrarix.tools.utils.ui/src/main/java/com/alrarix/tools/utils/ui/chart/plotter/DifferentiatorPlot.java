/*
 * Pairs two plots of one type, one for each point set, as a combined plot whose type must be one
 * of DIFFERENTIATOR_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IPointSet;

public class DifferentiatorPlot extends CombinedPlots {

	static final int[] DIFFERENTIATOR_TYPES = new int[] {
		15, 
		16 
	};

	class DiffPlot extends Plot {
		public DiffPlot(ChartPlotter chartPlotter, int type, IPointSet keySet) {
			super(chartPlotter, "", type, null, keySet);
			checkTypes(type, DIFFERENTIATOR_TYPES);
		}
	}

	public DifferentiatorPlot(ChartPlotter chartPlotter, int type, IPointSet dataSet1, IPointSet dataSet2 ) {
		// Null starts from the empty array; setPlots then keeps a copy of the pair, with
		// dataSet1's plot at index 0 and dataSet2's at index 1.
		super(null);
		Plot[] _fPlots = new Plot[2];
		_fPlots[0] = new DiffPlot(chartPlotter, type, dataSet1);
		_fPlots[1] = new DiffPlot(chartPlotter, type, dataSet2);
		setPlots(_fPlots);
	}
}
