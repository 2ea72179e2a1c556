/*
 * Holds 2D points in a list that is sorted lazily: adding a point marks it unsorted, and indexed
 * reads, searches and subsets sort it first under the list lock. Each add also widens the min and
 * max bounds. The bounds are guarded by the set's own monitor, which is taken after the list lock.
 * Subsets are new, independent Point2DSets filled without notification.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Point2DSet extends DataSet implements IPointSet {
	protected List fDataList;
	/**
	 * An empty list counts as sorted.
	 */
	protected boolean fSorted;
	Point2D fMinRange;
	Point2D fMaxRange;

	public Point2DSet() {
		this(new ArrayList());
	}

	protected Point2DSet(List list) {
		fDataList = list;
		fSorted = true;
	}

	public void addPoint(double x, double y) {
		addPoint(x, y, false);
	}

	public void addPoint(double x, double y, boolean notify) {
		Point2D point = new Point2D(x, y);
		addPoint(point, notify);
	}

	public synchronized Point2D getMinRange() {
		if (fMinRange == null) {
			// Before any point is added, or after removeAllPoints, the bounds read as (0, 0).
			return new Point2D(0, 0);
		}
		return fMinRange;
	}

	public synchronized Point2D getMaxRange() {
		if (fMaxRange == null) {
			return new Point2D(0, 0);
		}
		return fMaxRange;
	}

	public Point2D getPointAtIndex(int index) {
		synchronized (fDataList) {
			if (index >= 0 && index < fDataList.size()) {
				if (!fSorted) {
					Collections.sort(fDataList);
					fSorted = true;
				}
				return (Point2D) fDataList.get(index);
			}
		}
		return null;
	}

	/**
	 * Binary search for the point at x. Without an exact match,
	 * condition -1 returns the last low point, 1 the last high point,
	 * and 0 a neighbouring point within the given precision, or null.
	 */
	public Point2D getPoint(double x, int condition, double precision) {
		synchronized (fDataList) {
			if (fDataList.isEmpty()) {
				return null;
			}
			if (!fSorted) {
				Collections.sort(fDataList);
				fSorted = true;
			}
			int low = 0;
			int high = fDataList.size() - 1;

			Point2D lowVal = null;
			Point2D highVal = null;
			// The search assumes the sorted order follows x. Example with x values 1, 3, 5 and x =
			// 4: mid 1 moves low to 2, then mid 2 moves high to 1. The loop ends with high at the
			// point x=3 and low at the point x=5.
			while (low <= high) {
				int mid = (low + high) >> 1;
				Point2D midVal = (Point2D) fDataList.get(mid);
				double cmp = midVal.getX() - x;
				if (cmp < 0) {
					low = mid + 1;
					continue;
				}
				if (cmp > 0) {
					high = mid - 1;
					continue;
				}
				// x is equal to the value at index mid
				return midVal;
			}
			// Without an exact match the search ends with high just below x and low just above
			// it; at either end of the set the nearest point stands in.
			lowVal = (Point2D) fDataList.get(Math.max(high, 0));
			// Below the first point high is -1, and above the last point low equals size, so both
			// indices clamp to the same end point.
			highVal = (Point2D) fDataList.get(Math.min(low, fDataList.size() - 1));
			if (condition == -1) {
				return lowVal;
			}
			if (condition == 1) {
				return highVal;
			}

			// Because the comparison is strict, precision 0, as getPoint(double) passes, returns
			// only exact matches. In the example, x = 4 with precision 2 returns the point at 3,
			// since 1 < 2.
			if (Math.abs(x - lowVal.getX()) < precision) {
				return lowVal;
			}
			if (Math.abs(highVal.getX() - x) < precision) {
				return highVal;
			}
			return null;
		}
	}

	/*
	 * @see IPointSet#getPoint(double)
	 */
	public Point2D getPoint(double x) {
		return getPoint(x, 0, 0);
	}

	public Point2D[] getPoints() {
		synchronized (fDataList) {
			if (!fSorted) {
				Collections.sort(fDataList);
				fSorted = true;
			}
			Point2D[] array = new Point2D[fDataList.size()];
			fDataList.toArray(array);
			return array;
		}
	}

	public int size() {
		synchronized (fDataList) {
			return fDataList.size();
		}
	}

	public void removeAllPoints(boolean notify) {
		synchronized (fDataList) {
			fDataList.clear();
			fSorted = false;
			fDataList.clear();
			synchronized (this) {
				fMinRange = null;
				fMaxRange = null;
			}
		}

		if (notify) {
			fireChangeEvent();
		}
	}

	public IPointSet subSetFromValue(double fromValue, double toValue) {
		return subSetFromValue(fromValue, toValue, 0);
	}

	public IPointSet subSetFromValue(double fromValue, double toValue, double precision) {
		double from = Math.min(fromValue, toValue);
		double to = Math.max(fromValue, toValue);
		synchronized (fDataList) {
			if (!fSorted) {
				Collections.sort(fDataList);
				fSorted = true;
			}
			Point2DSet set = new Point2DSet();
			for (int i = 0; i < fDataList.size(); i++) {
				Point2D point = (Point2D) fDataList.get(i);
				double x = point.getX();
				// A point is kept only if its whole precision window fits inside the range: from 0
				// to 10 with precision 1 keeps x = 1 but drops x = 0.5.
				if (from <= x - precision && x + precision <= to) {
					set.addPoint(point, false);
				}
			}
			return set;
		}
	}

	public IPointSet subSetFromIndex(int fromIndex, int toIndex) {
		synchronized (fDataList) {
			// Both indices are inclusive; an out-of-range or reversed pair yields null rather than
			// an exception.
			if (fromIndex < 0 || toIndex >= fDataList.size() || fromIndex > toIndex) {
				return null;
			}
			if (!fSorted) {
				Collections.sort(fDataList);
				fSorted = true;
			}
			Point2DSet set = new Point2DSet();
			for (int i = fromIndex; i <= toIndex; i++) {
				set.addPoint((Point2D) fDataList.get(i), false);
			}
			return set;
		}
	}

	/**
	 * The bounds update runs while the list lock is held. The first point becomes both bounds; for
	 * example, (1,5) and (3,2) give min (1,2) and max (3,5).
	 */
	protected void addPoint(Point2D point, boolean notify) {
		synchronized (fDataList) {
			fSorted = false;
			fDataList.add(point);
			// The list lock is taken first and this second, matching removeAllPoints; getMinRange
			// and getMaxRange take only this.
			synchronized (this) {
				if (fMinRange == null) {
					fMinRange = point;
					fMaxRange = point;
				} else {
					fMinRange = new Point2D(Math.min(point.getX(), fMinRange.getX()),
							Math.min(point.getY(), fMinRange.getY()));
					fMaxRange = new Point2D(Math.max(point.getX(), fMaxRange.getX()),
							Math.max(point.getY(), fMaxRange.getY()));
				}
			}
		}
		if (notify) {
			fireChangeEvent();
		}
	}

	public Iterator iterator() {
		synchronized (fDataList) {
			// The view is not sorted first, so it shows insertion order until a sorting read has
			// run.
			return Collections.unmodifiableList(fDataList).iterator();
		}
	}

	public Point2D getFirst() {
		if (size() == 0) {
			return null;
		}
		return getPointAtIndex(0);
	}

	public Point2D getLast() {
		if (size() == 0) {
			return null;
		}
		return getPointAtIndex(size() - 1);
	}
}
