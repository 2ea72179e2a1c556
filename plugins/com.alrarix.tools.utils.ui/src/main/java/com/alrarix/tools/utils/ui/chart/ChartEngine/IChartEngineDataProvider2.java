/*
 * Adds a single-position lookup to the parent interface's range lookup.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

public interface IChartEngineDataProvider2 extends IChartEngineDataProvider {
	public double getValue(ChartEnginePlot plot, double x);
}
