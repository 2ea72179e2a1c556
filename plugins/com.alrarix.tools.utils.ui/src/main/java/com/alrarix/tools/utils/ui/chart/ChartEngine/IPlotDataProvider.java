/*
 * Pixel-based data source for the drawers: values over a column range or at one column, plus the
 * sampling step in pixels.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

interface IPlotDataProvider {
	public double getValue(ChartEnginePlot p, int x, int xf);
	public double getValue(ChartEnginePlot p, int x);
	public int getSamplingFrequency();
}
