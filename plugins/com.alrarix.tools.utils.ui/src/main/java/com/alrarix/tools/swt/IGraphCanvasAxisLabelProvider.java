/*
 * Supplies axis titles, min/max labels and a title; GraphCanvas reads the six axis strings.
 */
package com.alrarix.tools.swt;

public interface IGraphCanvasAxisLabelProvider {
	
		 String getXAxisLabel();
		 String getXAxisMinLabel();
		 String getXAxisMaxLabel();
		 String getYAxisLabel();
		 String getYAxisMinLabel();
		 String getYAxisMaxLabel();
		 String getTitle();

}
