/*
 * One graph series: index and value bounds, points, label and drawing colour.
 */
package com.alrarix.tools.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public interface IGraphCanvasData {
	Point getIndexRange();
	Point getDataRange();
	Point[] getGraphData();
	String getLabel();
	Color getColor();
}
