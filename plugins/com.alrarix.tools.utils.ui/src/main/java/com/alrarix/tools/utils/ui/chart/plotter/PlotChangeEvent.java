/*
 * Event naming the Plot that changed; getPlot casts the EventObject source back to Plot.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import java.util.EventObject;

public class PlotChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PlotChangeEvent(Plot plot) {
		super(plot);
	}
	public Plot getPlot() {
		return (Plot) getSource();
	}

}
