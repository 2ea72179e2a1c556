package com.alrarix.tools.utils.ui.chart.ChartEngine;

/**
 * This class defines various parameters that shape how the chart engine draws a chart.
 *
 */
public class ChartEngineToggles {
    
	/**
	 * Toggle the legend: default is enable true. 
	 */
	public boolean legend;
	
	/**
	 * Toggle the title: default is enable true. 
	 */
	public boolean title;

	/**
	 * Toggle the data labels: default is enable true. 
	 */
	public boolean dataLabels;

	/**
	 * Toggle the X label: default is enable true. 
	 */
	public boolean XLabel;
	
	/**
	 * Toggle the X grid line: default is enable true. 
	 */
	public boolean XGrid;
	
	/**
	 * Toggle the X grid labels: default is enable true. 
	 */
	public boolean XGridLabels;
	
	/**
	 * Toggle the Y label: default is enable true. 
	 */
	public boolean YLabel;
	
	/**
	 * Toggle the Y grid line: default is enable true. 
	 */
	public boolean YGrid;
	
	/**
	 * Toggle the Y grid labels: default is enable true. 
	 */
	public boolean YInternalGridLabels;
	
	/**
	 * Toggle the Y grid labels: default is enable true. 
	 */
	public boolean YExternalGridLabels;
	
	/**
	 * Toggle the origins: default is enable true. 
	 */
	public boolean origins;

	/**
	 * Toggle the markers: default is enable true. 
	 */
	public boolean markers;
	
	/**
	 * Toggle the marker labels: default is enable true. 
	 */
	public boolean markerLabels;
	
	/** 
	 * Default constructor, set all toggles to true. 
	 */
	public ChartEngineToggles() {
		// A fresh instance draws every part of the chart. Callers switch off the parts they don't
		// want.
		setAll(true);
	}
	
	/**
	 * Set all toggles. 
	 * @param value The new value for the toggles.
	 */
	public void setAll(boolean value) {
		// Every toggle field must be listed here. A field added to the class but not here would
		// start false in a new instance, unlike all the others.
		legend = value;
		title = value;
		dataLabels = value;
		XLabel = value;
		XGrid = value;
		XGridLabels = value;
		YLabel = value;
		YGrid = value;
		YInternalGridLabels = value;
		YExternalGridLabels = value;
		markers = value;
		markerLabels = value;
		origins = value;
	}
	
}
