package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.ui.chart.model.DataSet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.Point2D;

import java.util.Iterator;

/**
 * Presents one malloc bin's statistic from a target data set as chart points keyed by sample time
 * in milliseconds. The type code chooses the plotted value: outstanding allocations, or the change
 * in allocations, frees or outstanding count since the previous sample. Data is read from the data
 * set on each call, and checkMinMax caches y extremes until the set's last index changes. A set
 * with no fixed end follows the live data; subSetFromValue makes bounded copies for a given x
 * range.
 */
public class MallocBinPointSet extends DataSet implements IPointSet {
	
	/**
	 * Walks sample indexes from the start index onward and yields their times as x values with
	 * zero y.
	 */
	public class PointInterator implements Iterator {
		/**
		 * RefreshIndex.NOW marks that the walk has not started; the first hasNext call moves to
		 * the start index.
		 */
		private IRefreshIndex lastIndex = RefreshIndex.NOW;

		public boolean hasNext() {
			if (lastIndex == RefreshIndex.NOW) {
				lastIndex = fStartIndex;
				if (fStartIndex != null)
					return true;
				return false;
			}
			if (lastIndex == null)
				return false;
			// A set with no fixed end stops at the data set's current last index.
			if (lastIndex.compareTo(fLastIndex == null ? dataSet.getLastIndex() : fLastIndex) > 0)
				return false;
			if (dataSet.getData(lastIndex) != null)
				return true;
			return false;
		}

		public Object next() {
			if (lastIndex == null)
				lastIndex = dataSet.getFirstIndex();
			Point2D point = new Point2D (lastIndex.getTime(), 0);
			lastIndex = dataSet.getNextIndex(lastIndex);
			return point;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private final ITargetDataSet dataSet;
	private final int binNum;
	private final IRefreshIndex fStartIndex;
	private final IRefreshIndex fLastIndex;
	private final int type;
	private double xMin, xMax, yMax, yMin;
	private IRefreshIndex fLastKnownIndex;

	protected MallocBinPointSet(ITargetDataSet dataSet, int type, int binNum, IRefreshIndex startIndex, IRefreshIndex lastIndex) {
		this.dataSet = dataSet;
		this.binNum = binNum;
		// Widens the range by one sample on each side, so a window cut between samples still
		// includes the samples around its edges; a missing neighbour falls back to the set's first
		// or last index.
		startIndex = dataSet.getPreviousIndex(startIndex);
		lastIndex = dataSet.getNextIndex(lastIndex);
		fStartIndex = startIndex == null ? dataSet.getFirstIndex() : startIndex;
		fLastIndex = lastIndex == null ? dataSet.getLastIndex() : lastIndex;
		this.type = type;
	}
	
	public MallocBinPointSet(ITargetDataSet dataSet, int type, int binNum) {
		this.dataSet = dataSet;
		this.binNum = binNum;
		this.fStartIndex = dataSet.getFirstIndex();
		// Null end means the set grows with the data set.
		this.fLastIndex = null; 
		this.type = type;
	}

	public Point2D getPointAtIndex(int index) {
		// calling this on us is not cool as the dataset index will change
		return new Point2D (0, 0);
	}

	public Iterator iterator() {
		return new PointInterator ();
	}

	public int size() {
		IRefreshIndex lastIndex = this.fLastIndex == null ? this.dataSet.getLastIndex() : this.fLastIndex;
		return this.dataSet.getNumPointsBetween(this.fStartIndex, lastIndex);
	}

	public IPointSet subSetFromValue(double min, double max) {
		return new MallocBinPointSet(dataSet, type, binNum, new RefreshIndex ((long) min), new RefreshIndex ((long) max));
	}

	public Point2D getMaxRange() {
		checkMinMax();
		return new Point2D (xMax, yMax);
	}
	
	public Point2D getMinRange() {
		checkMinMax();
		return new Point2D (xMin, yMin);
	}
	
	private void checkMinMax () {
		IRefreshIndex lastIndex = fLastIndex == null ? this.dataSet.getLastIndex() : fLastIndex;
		// This compares references, so the cache is reused only while the data set hands back the
		// same last-index object.
		if (lastIndex != fLastKnownIndex) {
			IDataPoint[] points = dataSet.getDataPoints(fStartIndex, lastIndex);
			// With no points, the earlier extremes stay, starting at 0.
			if (points.length == 0) {
				return;
			}
				
			fLastKnownIndex = lastIndex;
			xMin = (double) points[0].getIndex().getTime();
			xMax = (double)fLastKnownIndex.getTime();
			// Both bounds start at 0, so the y range always contains 0.
			yMin = yMax = 0;
			int i = 0;
			
			for (i = 0; i < points.length; i++) {
				MallocBinData stat = ProcessHelper.getMallocBinStat (points[i].getData(), binNum);
				switch (type) {
					case TYPE_OUTSTANDING:
						yMax = Math.max(yMax, stat.getAllocs() - stat.getFrees());
						break;
					case TYPE_ALLOCS_DELTAS: 
					case TYPE_FREE_DELTAS:
					case TYPE_OUTSTANDING_DELTAS:
						// Deltas need a previous sample, so the first point adds nothing; allocs
						// 5, 9, 8 give alloc deltas 4 and -1, so yMax is 4 and yMin is -1.
						if (i > 0) {
							MallocBinData prevStat = ProcessHelper.getMallocBinStat (points[i-1].getData(), binNum);
							switch (type) {
								case TYPE_ALLOCS_DELTAS:
									yMax = Math.max(yMax, stat.getAllocs() - prevStat.getAllocs());
									yMin = Math.min(yMin, stat.getAllocs() - prevStat.getAllocs());
									break;
								case TYPE_FREE_DELTAS:
									yMax = Math.max(yMax, stat.getFrees() - prevStat.getFrees());
									yMin = Math.min(yMin, stat.getFrees() - prevStat.getFrees());
									break;
								case TYPE_OUTSTANDING_DELTAS:
									yMax = Math.max(yMax, (stat.getAllocs() - stat.getFrees()) - (prevStat.getAllocs() - prevStat.getFrees()));
									yMin = Math.min(yMin, (stat.getAllocs() - stat.getFrees()) - (prevStat.getAllocs() - prevStat.getFrees()));
									break;
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	public static final int TYPE_OUTSTANDING = 0;
	public static final int TYPE_ALLOCS_DELTAS = 1;
	public static final int TYPE_FREE_DELTAS = 2;
	public static final int TYPE_OUTSTANDING_DELTAS = 3;
	
	/**
	 * A type code outside 0 to 3 gives a flat zero line.
	 */
	public Point2D getPoint(double x) {
		switch (type) {
			case TYPE_OUTSTANDING:
				return getOutstandingAllocPoint(x);
			case TYPE_ALLOCS_DELTAS: 
				return getAllocDeltaPoint(x);
			case TYPE_FREE_DELTAS:
				return getFreeDeltaPoint(x);
			case TYPE_OUTSTANDING_DELTAS:
				return getOutstandingDeltaPoint(x);
		}
		return new Point2D (x, 0);
	}

	private Point2D getOutstandingAllocPoint(double x) {
		// Uses the sample at or before x, so the line steps: with samples at 1000 and 2000, x =
		// 1500 reads the 1000 sample. Before the first sample, the value is 0.
		IRefreshIndex index = new RefreshIndex ((long) x);
		if (!dataSet.hasDataPointAt(index)) {
			// point doesn't exists, look for one before
			index = dataSet.getPreviousIndex(index);
		}
		MallocBinData stat = index == null ? null : ProcessHelper.getMallocBinStat(dataSet.getData(index), binNum);
		if (stat == null)
			return new Point2D (x, 0);
		return new Point2D (x, stat.getAllocs() - stat.getFrees());
	}
	
	/**
	 * The value is the change in outstanding count from the sample before the one at or before x;
	 * it is 0 when either sample or its bin is missing.
	 */
	private Point2D getOutstandingDeltaPoint (double x) {
		IRefreshIndex index = new RefreshIndex ((long)x);
		if (!dataSet.hasDataPointAt(index)) {
			// point doesn't exists, look for one before
			index = dataSet.getPreviousIndex(index);
		}
		if (index != null) {
			IRefreshIndex prev = dataSet.getPreviousIndex(index);
			if (prev != null) {
				// we have a start and end point, now calc
				MallocBinData stat = ProcessHelper.getMallocBinStat (dataSet.getData(index), binNum);
				MallocBinData pstat = ProcessHelper.getMallocBinStat (dataSet.getData(prev), binNum);
				if (stat != null && pstat != null) {
					return new Point2D (x, (stat.getAllocs() - stat.getFrees()) - (pstat.getAllocs() - pstat.getFrees()));
				}
			}
		}
		return new Point2D (x, 0);
	}
	
	/**
	 * Counts new allocations between the sample at or before x and the one before it, such as 120
	 * minus 100 gives 20.
	 */
	private Point2D getAllocDeltaPoint (double x) {
		IRefreshIndex index = new RefreshIndex ((long)x);
		if (!dataSet.hasDataPointAt(index)) {
			// point doesn't exists, look for one before
			index = dataSet.getPreviousIndex(index);
		}
		if (index != null) {
			IRefreshIndex prev = dataSet.getPreviousIndex(index);
			if (prev != null) {
				// we have a start and end point, now calc
				MallocBinData stat = ProcessHelper.getMallocBinStat (dataSet.getData(index), binNum);
				MallocBinData pstat = ProcessHelper.getMallocBinStat (dataSet.getData(prev), binNum);
				if (stat != null && pstat != null) {
					return new Point2D (x, (stat.getAllocs() - pstat.getAllocs()));
				}
			}
		}
		return new Point2D (x, 0);
	}
	
	/**
	 * Counts frees between the sample at or before x and the one before it; it is 0 when either is
	 * missing.
	 */
	private Point2D getFreeDeltaPoint (double x) {
		IRefreshIndex index = new RefreshIndex ((long)x);
		if (!dataSet.hasDataPointAt(index)) {
			// point doesn't exists, look for one before
			index = dataSet.getPreviousIndex(index);
		}
		if (index != null) {
			IRefreshIndex prev = dataSet.getPreviousIndex(index);
			if (prev != null) {
				// we have a start and end point, now calc
				MallocBinData stat = ProcessHelper.getMallocBinStat (dataSet.getData(index), binNum);
				MallocBinData pstat = ProcessHelper.getMallocBinStat (dataSet.getData(prev), binNum);
				if (stat != null && pstat != null) {
					return new Point2D (x, (stat.getFrees() - pstat.getFrees()));
				}
			}
		}
		return new Point2D (x, 0);
	}
	
}
