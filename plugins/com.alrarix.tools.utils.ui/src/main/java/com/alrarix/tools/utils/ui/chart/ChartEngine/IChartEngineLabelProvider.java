/*
 * Formats X and Y values as text, with separate forms for grid labels; PieChart's data labels use
 * getYValueLabel.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

public interface IChartEngineLabelProvider {
	public String getXValueLabel(double value);
	public String getXValueGridLabel(double value);
	public String getYValueLabel(double value);
	public String getYValueGridLabel(double value);
}
