/*
 * Builds one plot per key set, in the order given, all sharing one type that is checked against
 * HISTORY_TYPES.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.IKeySet;

public class HistoryPlot extends CombinedPlots {

	static final int[] HISTORY_TYPES = new int[] {
		8, 
		9 
	};

	class HistoryGramPlot extends Plot {
		public HistoryGramPlot(ChartPlotter chartPlotter, int type, IKeySet keySet) {
			super(chartPlotter, "", type, null, keySet);
			checkTypes(type, HISTORY_TYPES );
		}
	}

	public HistoryPlot(ChartPlotter chartPlotter, int type, IKeySet[] dataSets) {
		super(null);
		// An empty array gives a combined plot with no plots; dataSets must not be null, because
		// its length is read first.
		Plot[] _fPlots = new Plot[ dataSets.length ];
		for (int i = 0; i < dataSets.length; i++)
			_fPlots[i] = new HistoryGramPlot(chartPlotter, type, dataSets[i]);
		setPlots(_fPlots);
	}
}
