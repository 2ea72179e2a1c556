package com.alrarix.tools.utils.ui.chart.model;

import java.util.LinkedList;

public class FixedPoint2DSet extends Point2DSet
{
	int fSize;
	
	public FixedPoint2DSet(int size)
	{
		// A LinkedList, so the cast in addPoint holds and removing the oldest point is cheap.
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
		synchronized (fDataList)
		{
			if ((!fDataList.isEmpty()) && (fDataList.size() >= fSize))
			{
				((LinkedList) fDataList).removeFirst();
			}
		}		
		super.addPoint(x, y, notify);
	}


	
}
