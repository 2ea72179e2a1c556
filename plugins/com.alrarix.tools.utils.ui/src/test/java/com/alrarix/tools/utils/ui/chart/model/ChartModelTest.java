/*
 * The chart data sets are exercised here: point sets with their sort order, ranges and change
 * events, point search by direction and precision, sub-sets, a fixed-size set and a key/value set
 * with two key orders. Each test fills its set in a plain loop, and xs pulls out the x values so
 * whole arrays can be compared.
 */
package com.alrarix.tools.utils.ui.chart.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The data sets the charts plot.
 */
public class ChartModelTest {

	private static double[] xs(Point2D[] points) {
		double[] result = new double[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = points[i].getX();
		}
		return result;
	}

	@Test
	public void pointSetSortsTracksRangeAndNotifies() {
		Point2DSet set = new Point2DSet();
		// A one-element array lets the anonymous listener count, since it can only reach
		// effectively final locals.
		final int[] events = { 0 };
		set.addDataSetChangeListener(new IDataSetChangeListener() {
			public void dataSetChanged(DataSetChangeEvent event) {
				events[0]++;
			}
		});
		set.addPoint(3, 30);
		set.addPoint(1, 50, true);
		set.addPoint(2, 5);
		assertArrayEquals(new double[] { 1, 2, 3 }, xs(set.getPoints()), 0);
		// Ranges are per axis: min x 1 and min y 5 come from different points.
		assertEquals(1, set.getMinRange().getX(), 0);
		assertEquals(5, set.getMinRange().getY(), 0);
		assertEquals(3, set.getMaxRange().getX(), 0);
		assertEquals(50, set.getMaxRange().getY(), 0);
		// Only the second add passes true, and exactly one event is expected.
		assertEquals(1, events[0]);
		set.removeAllPoints(false);
		// Removing every point without notifying is expected to reset the max y to 0.
		assertEquals(0, set.getMaxRange().getY(), 0);
	}

	@Test
	public void pointSearchBetweenPoints() {
		Point2DSet set = new Point2DSet();
		for (int x = 1; x <= 5; x++) {
			set.addPoint(x, x * 10);
		}
		assertEquals(20, set.getPoint(2).getY(), 0);
		// Between 2 and 3, direction -1 picks the point below and 1 the point above, and 2.6 with
		// direction 1 still picks 3.
		assertEquals(2, set.getPoint(2.5, -1, 0).getX(), 0);
		assertEquals(3, set.getPoint(2.5, 1, 0).getX(), 0);
		assertEquals(3, set.getPoint(2.6, 1, 0).getX(), 0);
		// no exact point and no precision: nothing
		assertNull(set.getPoint(2.5));
		// With precision 0.5, 2.4 lies 0.4 from 2 and 2.7 lies 0.3 from 3, while 2.5 is 0.5 from
		// both, beyond precision 0.2.
		assertEquals(2, set.getPoint(2.4, 0, 0.5).getX(), 0);
		assertEquals(3, set.getPoint(2.7, 0, 0.5).getX(), 0);
		assertNull(set.getPoint(2.5, 0, 0.2));
		// outside the set the nearest end stands in
		assertEquals(1, set.getPoint(0.5, -1, 0).getX(), 0);
		assertEquals(5, set.getPoint(9, 1, 0).getX(), 0);
	}

	@Test
	public void pointSearchOutsideTheSetFindsNothingBeyondPrecision() {
		Point2DSet set = new Point2DSet();
		for (int x = 1; x <= 5; x++) {
			set.addPoint(x, x * 10);
		}
		assertNull(set.getPoint(0.5));
		assertNull(set.getPoint(9, 0, 0.2));
		// 0.9 is 0.1 before the first point, inside precision 0.2, while 9 is 4 past the last.
		assertEquals(1, set.getPoint(0.9, 0, 0.2).getX(), 0);
	}

	@Test
	public void pointSubSets() {
		Point2DSet set = new Point2DSet();
		for (int x = 0; x <= 10; x++) {
			set.addPoint(x, x);
		}
		assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, xs(((Point2DSet) set.subSetFromValue(10, 0, 1)).getPoints()), 0);
		// Both indexes are included, so 2 and 3 give x 2 and 3, while a reversed pair or index 11,
		// past the last index 10, gives null.
		assertArrayEquals(new double[] { 2, 3 }, xs(((Point2DSet) set.subSetFromIndex(2, 3)).getPoints()), 0);
		assertNull(set.subSetFromIndex(3, 2));
		assertNull(set.subSetFromIndex(0, 11));
	}

	@Test
	public void fixedSetKeepsTheLastPoints() {
		FixedPoint2DSet set = new FixedPoint2DSet(3);
		for (int x = 1; x <= 5; x++) {
			set.addPoint(x, x, false);
		}
		// After five points a capacity of 3 leaves the last three.
		assertArrayEquals(new double[] { 3, 4, 5 }, xs(set.getPoints()), 0);
	}

	@Test
	public void keyValueSetSumsAndOrdersKeys() {
		KeyValueSet set = new KeyValueSet(new KeyValueSet.QuarterComparator(KeyValueSet.QuarterComparator.ROMAN_QUARTERS));
		set.addValue("iv", 1); //$NON-NLS-1$
		set.addValue("I", 2); //$NON-NLS-1$
		set.addValue("III", 4); //$NON-NLS-1$
		set.addValue("I", 3); //$NON-NLS-1$
		assertArrayEquals(new Comparable[] { "I", "III", "iv" }, set.getKeys()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Adding to an existing key sums, so "I" holds 2 + 3 = 5, which is also the max value.
		assertEquals(5, set.getKeyValue("I").getValue(), 0); //$NON-NLS-1$
		assertEquals(5, set.getMaxValue(), 0);
		set.updateValue("III", 1, false); //$NON-NLS-1$
		// updateValue replaces 4 with 1 for "III", seen at index 1, and index 3 is past the three
		// keys.
		assertEquals(1, set.getKeyValueAtIndex(1).getValue(), 0);
		assertNull(set.getKeyValueAtIndex(3));

		set.setComparator(new KeyValueSet.StringNumberComparator());
		set.clear(false);
		set.addValue("10", 1); //$NON-NLS-1$
		set.addValue("9", 1); //$NON-NLS-1$
		// Under this comparator "9" sorts before "10", unlike plain string order.
		assertEquals("9", set.getKey(0)); //$NON-NLS-1$
		assertEquals(1, set.getMaxValue(), 0);
	}
}
