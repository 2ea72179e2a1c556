/*
 * Keeps 2D points in a list that is not sorted on insert. Any read that needs order (index access,
 * x lookup, subsets and getPoints) sorts it lazily, guided by the fSorted flag. Each add updates
 * the component-wise minimum and maximum bounds. The point list is guarded by a lock on fDataList
 * and the bounds by the set itself; when both locks are held, the list lock is taken first.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class to hold a collection of Points
 */
public class Point2DSet extends DataSet implements IPointSet
{
	protected List fDataList;
	/**
	 * False after any add; the next ordered read sorts the list.
	 */
	protected boolean fSorted;
	/**
	 * Holds the smallest x and smallest y seen, which need not come from the same point; it is
	 * null while the set is empty.
	 */
	Point2D fMinRange;
	Point2D fMaxRange;
	
	public Point2DSet()
	{
		this(new ArrayList());
	}

	protected Point2DSet(List list)
	{
		fDataList = list;
		fSorted = true;
	}
	
	public void addPoint(double x, double y)
	{
		addPoint(x,y,false);
	}
	
	public void addPoint(double x, double y, boolean notify)
	{
		Point2D point = new Point2D(x,y);
		addPoint(point,notify);
	}
	/**
	 * Returns a fresh origin point while the set is empty.
	 */
	synchronized public Point2D getMinRange()
	{
		if (fMinRange == null)
			return new Point2D(0,0);
		
		return fMinRange;
	}
	synchronized public Point2D getMaxRange()
	{
		if (fMaxRange == null)
			return new Point2D(0,0);
		
		return fMaxRange;
	}

	public Point2D getPointAtIndex(int index)
	{
		synchronized (fDataList)
		{
			if ((index < 0) || (index >= fDataList.size()))
			return null;
		
			if (!fSorted)
			{
				Collections.sort(fDataList);
				fSorted=true;
			}
		
			return (Point2D)fDataList.get(index);
		}
	}
	
	/**
	 * @param x input number
	 * @param condition 0 if it needs to be bitwise equal however,
	 *  -1 for smaller or equal and +1 for greater or equal
	 * @param precision  the tolerance
	 * @return the matching point, or null
	 */
	public Point2D getPoint(double x, int condition, double precision)
	{
		synchronized (fDataList)
		{
			if (fDataList.isEmpty())
				return null;
	
			if (!fSorted)
			{
				Collections.sort(fDataList);
				fSorted=true;
			}
						
			// Binary search on x, which relies on the sort placing the points in ascending x.
			int low = 0;
			int high = fDataList.size() - 1;
	
			Point2D lowPoint=null;
			Point2D highPoint=null;
			
			while (low <= high)
			{
				lowPoint=(Point2D) fDataList.get(low);
				highPoint=(Point2D) fDataList.get(high);
	
				int mid = (low + high) >> 1;
				Point2D midVal = (Point2D) fDataList.get(mid);
	
				double cmp = midVal.getX() - x;
	
				if (cmp < 0)
				{
					low = mid + 1;
					continue;
				}
	
				if (cmp > 0)
				{
					high = mid - 1;
					continue;
				}
	
				return midVal;
			}				
			// On a miss, lowPoint and highPoint are the nearest points below and above x; at
			// either end of the set the nearest point stands in.
			lowPoint = (Point2D) fDataList.get(Math.max(high, 0));
			highPoint = (Point2D) fDataList.get(Math.min(low, fDataList.size() - 1));
			// Example with x values 1, 3, 5 and x = 4: the search ends with high 1 and low 2, so
			// lowPoint has x 3 and highPoint has x 5. Condition -1 returns 3 and +1 returns 5.
			if (condition == -1)
				return lowPoint;
				
			if (condition == +1)
				return highPoint;
				
			// Any other condition needs a neighbour strictly within precision, and the lower one
			// is checked first. In the example, precision 1.5 returns the point at 3 and precision
			// 0.5 returns null.
			if (Math.abs(x-lowPoint.getX())<precision)
				return lowPoint;
				
			if (Math.abs(highPoint.getX()-x)<precision)
				return highPoint;
				
			return null;
		}
		
	}

	/**
	 * Precision 0 can never pass the strict test, so only an exact x match is returned.
	 */
	public Point2D getPoint(double x)
	{
		return getPoint(x,0,0);
	}
	
	public Point2D[] getPoints()
	{
		synchronized (fDataList)
		{
			if (!fSorted)
			{
				Collections.sort(fDataList);
				fSorted=true;
			}
		
			Point2D result[] = new Point2D[fDataList.size()];
	
			fDataList.toArray(result);
			return result;
		}
	}
	
	public int size()
	{
		synchronized (fDataList)
		{
			return fDataList.size();
		}
	}

    public void removeAllPoints(boolean notify)
    {
		synchronized (fDataList)
		{
			fDataList.clear();
			fSorted = false;
	
			fDataList.clear();
			synchronized (this)
			{
				fMinRange = null;
				fMaxRange = null;
			}
		}
    	if (notify)
    		fireChangeEvent();
	}
	
	public IPointSet subSetFromValue(double fromValue, double toValue)
	{
		return subSetFromValue(fromValue,toValue,0);
	}

	public IPointSet subSetFromValue(double fromValue, double toValue, double precision)
	{
		// The bounds may be passed in either order.
		double from = Math.min(fromValue,toValue);
		double to   = Math.max(fromValue,toValue);
		
		synchronized (fDataList)
		{
			if (!fSorted)
			{
				Collections.sort(fDataList);
				fSorted=true;
			}
	
			Point2DSet set=new Point2DSet();
			
			for (int i=0;i<fDataList.size();i++)
			{
				Point2D point = (Point2D) fDataList.get(i);
				double x = point.getX();
				// Precision narrows the window at both ends: from 0 to 10 with precision 1 keeps x
				// from 1 to 9 inclusive.
				if ((from <= x-precision) && (x+precision <= to))
					set.addPoint(point,false);
				
			}
			return set;
		}
	}

	public IPointSet subSetFromIndex(int fromIndex, int toIndex)
	{
		synchronized (fDataList)
		{
			// Returns null for a negative start, an end past the last point or a reversed range;
			// both ends are inclusive.
			if ((fromIndex < 0) || (toIndex >= fDataList.size()) || (fromIndex > toIndex))
				return null;
	
			if (!fSorted)
			{
				Collections.sort(fDataList);
				fSorted=true;
			}
			Point2DSet set=new Point2DSet();
	
			for (int i=fromIndex;i<=toIndex;i++)
				set.addPoint((Point2D)fDataList.get(i),false);
			
			return set;
		}
	}

	public void addPoint(Point2D point, boolean notify)
	{
		synchronized (fDataList)
		{
			// Any add clears the sorted flag, even one that lands in order.
			fSorted = false;
			fDataList.add(point);
			synchronized (this)
			{
				if (fMinRange == null)
				{
					// The first point becomes both bounds itself; each later point replaces them
					// with new combined points.
					fMinRange = point;
					fMaxRange = point;
				}
				else
				{
					fMinRange = new Point2D( Math.min(point.getX(),fMinRange.getX()),Math.min(point.getY(),fMinRange.getY()));
					fMaxRange = new Point2D( Math.max(point.getX(),fMaxRange.getX()),Math.max(point.getY(),fMaxRange.getY()));
				}
			}
		}
				
		if (notify)
			fireChangeEvent();
	}

	public Iterator iterator()
	{
		synchronized (fDataList)
		{
			// The view is not sorted first, so it yields insertion order unless an earlier read
			// has sorted the list.
			return Collections.unmodifiableList(fDataList).iterator();
		}
	}

	public Point2D getFirst()
	{
		if (this.size()==0)
			return null;
		return getPointAtIndex(0);
	}
	
	public Point2D getLast()
	{
		if (this.size()==0)
			return null;
		return getPointAtIndex(this.size()-1);
	}

}
