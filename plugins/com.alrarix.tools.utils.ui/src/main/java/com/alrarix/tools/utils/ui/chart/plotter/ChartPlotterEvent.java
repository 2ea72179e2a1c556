package com.alrarix.tools.utils.ui.chart.plotter;

import java.util.EventObject;

/**
 * Carries the event type (ZOOM or SELECTION) and the chart coordinates involved.
 */
public class ChartPlotterEvent extends EventObject {
    
    /**
     * The zoom-event type.
     */
    public static final int ZOOM = 1;
    
    /**
     * The selection change-event type.
     */
    public static final int SELECTION = 2;
    
	public int type;
	
	double[] coordinates;
	
    /**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new chart plotter event.
     */
    public ChartPlotterEvent(ChartPlotter source, int type, double[] coordinates) {
        super(source);
        // The array is kept as given, and getCoordinates returns that same instance.
        this.coordinates = coordinates;
        this.type = type;
    }

    /**
     * Returns the chart plotter on which the event occurred.
     */
    public ChartPlotter getChartPlotter() {
        // The cast holds because the constructor accepts only a ChartPlotter as the source.
        return (ChartPlotter) getSource();
    }

    /**
     * Returns the type of this event.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the coordinates of this event.
     */
	public double[] getCoordinates() {
		return coordinates;
	}
	
}
