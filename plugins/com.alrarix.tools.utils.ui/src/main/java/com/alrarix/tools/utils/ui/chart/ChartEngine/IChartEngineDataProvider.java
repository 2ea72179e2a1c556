package com.alrarix.tools.utils.ui.chart.ChartEngine;

/**
 * Range-based value source; IChartEngineDataProvider2 adds a single-x lookup.
 */
public interface IChartEngineDataProvider {

	/**
	 * Returns the vertical value for the given range of the plot.
	 * @param plot 		The plot from which data is requested
	 * @param x			Start of the range in the plot
	 * @param xf		End of the range in the plot
	 */
	public double getValue (ChartEnginePlot plot, double x, double xf);
}
