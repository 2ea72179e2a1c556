/*
 * Scatter data source: getXIterator yields a plot's X values between start and end, and the
 * inherited single-point getValue supplies each Y.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

public interface IChartEngineScatterDataProvider extends IChartEngineDataProvider2 {
	public interface DoubleIterator {
		public double next();
		public boolean hasNext();
		public int numPoints();
	}

	public DoubleIterator getXIterator(ChartEnginePlot plot, double start, double end);
}
