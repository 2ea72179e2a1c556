package com.alrarix.tools.utils.ui.chart.model;

import java.util.Iterator;
import java.util.LinkedList;

public class FixedPoint2DSet extends Point2DSet
{
	int fSize;
	/** The points in insertion order; reads sort fDataList by x, so it cannot tell the oldest. */
	LinkedList fOrder = new LinkedList();
	
	public FixedPoint2DSet(int size)
	{
		super(new LinkedList());
		fSize = size;
	}

	public void setSize(int size)
	{
		fSize = size;
	}

 	/**
 	 * Drops the oldest inserted point before adding; with a size of zero or less one point is
 	 * still kept.
 	 */
 	public void addPoint(double x, double y, boolean notify)
	{
		Point2D point = new Point2D(x, y);
		synchronized (fDataList)
		{
			if ((!fDataList.isEmpty()) && (fDataList.size() >= fSize))
			{
				fDataList.remove(fOrder.removeFirst());
				// The bounds are taken again from the points that are left.
				synchronized (this)
				{
					fMinRange = null;
					fMaxRange = null;
					for (Iterator i = fDataList.iterator(); i.hasNext();)
					{
						Point2D next = (Point2D) i.next();
						fMinRange = fMinRange == null ? next : new Point2D(Math.min(next.getX(), fMinRange.getX()),
								Math.min(next.getY(), fMinRange.getY()));
						fMaxRange = fMaxRange == null ? next : new Point2D(Math.max(next.getX(), fMaxRange.getX()),
								Math.max(next.getY(), fMaxRange.getY()));
					}
				}
			}
			fOrder.addLast(point);
		}		
		super.addPoint(point, notify);
	}

	public void removeAllPoints(boolean notify)
	{
		synchronized (fDataList)
		{
			fOrder.clear();
		}
		super.removeAllPoints(notify);
	}


	
}
