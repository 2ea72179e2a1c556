/*
 * Callback that receives a ChartEngineEvent through eventEmited.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

public interface IChartEngineListener {
	public void eventEmited(ChartEngineEvent event);
}
