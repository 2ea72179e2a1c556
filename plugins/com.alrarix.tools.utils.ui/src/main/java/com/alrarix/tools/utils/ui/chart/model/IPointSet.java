/*
 * Read access to a collection of 2D points: lookup by x or by index, bounding range, and subsets
 * over an x range.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.Iterator;

public interface IPointSet extends IDataSet
{
    public int size();

    public Point2D getPoint(double x);

    public Point2D getPointAtIndex(int index);
    
    public Point2D getMinRange();

    public Point2D getMaxRange();

    public IPointSet subSetFromValue(double fromValue, double toValue);

	public Iterator iterator();
}
