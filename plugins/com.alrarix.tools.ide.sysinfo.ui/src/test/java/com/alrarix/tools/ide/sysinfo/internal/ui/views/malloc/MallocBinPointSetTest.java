/*
 * Tests the malloc bin point set against a fake data set. The fake is a dynamic proxy that answers
 * the data-set navigation calls from a TreeMap of samples keyed by refresh time. Each sample is an
 * array of bins, and a point set reads one bin at a given time.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;

import java.lang.reflect.Proxy;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The malloc band charts: one bin's outstanding allocations and the deltas between samples, read
 * from the process's bin statistics ({start, end, allocs, frees} per bin) at each refresh.
 */
public class MallocBinPointSetTest {

	/**
	 * The comparator orders RefreshIndex keys by getTime alone, so a new index with an equal time
	 * finds the stored sample.
	 */
	private final TreeMap<IRefreshIndex, Object> samples = new TreeMap<IRefreshIndex, Object>(
			Comparator.comparingLong(IRefreshIndex::getTime));

	private ITargetDataSet dataSet() {
		return (ITargetDataSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ITargetDataSet.class },
				(proxy, method, args) -> {
					IRefreshIndex index = args == null ? null : (IRefreshIndex) args[0];
					switch (method.getName()) {
					case "getFirstIndex":
						return samples.firstKey();
					case "getLastIndex":
						return samples.lastKey();
					case "getNextIndex":
						return samples.higherKey(index);
					case "getData":
						// floorEntry makes a time between samples read the latest earlier sample;
						// for example, 2500 reads the 2000 data.
						return samples.floorEntry(index) == null ? null : samples.floorEntry(index).getValue();
					case "hasDataPointAt":
						return samples.containsKey(index);
					case "getPreviousIndex":
						return samples.lowerKey(index);
					default:
						return null;
					}
				});
	}

	private double y(int type, double x) {
		// The third argument selects bin 1, the second row of each sample.
		return new MallocBinPointSet(dataSet(), type, 1).getPoint(x).getY();
	}

	@Test
	public void pointsAreOutstandingCountsAndDeltasToThePreviousSample() {
		samples.put(new RefreshIndex(1000),
				new Long[][] { { 0L, 16L, 3L, 3L }, { 17L, 32L, 10L, 4L } });
		samples.put(new RefreshIndex(2000),
				new Long[][] { { 0L, 16L, 3L, 3L }, { 17L, 32L, 14L, 5L } });

		// Bin 1 at 2000 holds 14 allocs and 5 frees, so outstanding is 9. The allocs delta is
		// 14-10=4, the frees delta is 5-4=1, and the outstanding delta is 9-6=3.
		assertEquals(9, y(MallocBinPointSet.TYPE_OUTSTANDING, 2000), 0);
		assertEquals(4, y(MallocBinPointSet.TYPE_ALLOCS_DELTAS, 2000), 0);
		assertEquals(1, y(MallocBinPointSet.TYPE_FREE_DELTAS, 2000), 0);
		assertEquals(3, y(MallocBinPointSet.TYPE_OUTSTANDING_DELTAS, 2000), 0);
		// between samples the later delta holds; the first sample has nothing to compare with
		assertEquals(3, y(MallocBinPointSet.TYPE_OUTSTANDING_DELTAS, 2500), 0);
		assertEquals(0, y(MallocBinPointSet.TYPE_ALLOCS_DELTAS, 1000), 0);
	}

	@Test
	public void openEndedSetIteratesToTheLastSample() {
		samples.put(new RefreshIndex(1000), new Long[][] { { 0L, 16L, 3L, 3L } });
		samples.put(new RefreshIndex(2000), new Long[][] { { 0L, 16L, 4L, 3L } });

		int points = 0;
		// Bin 0 is read from each of the two samples, so iterating from the first index to the
		// last yields one point per sample.
		for (Iterator<?> it = new MallocBinPointSet(dataSet(), MallocBinPointSet.TYPE_OUTSTANDING, 0).iterator(); it.hasNext(); it.next())
			points++;
		assertEquals(2, points);
	}
}
