/*
 * With a wrap limit of 2, the range after three negative points is expected to run from -5 to -3,
 * so the first point, -1, no longer counts.
 */
package com.alrarix.tools.swt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The value range of a capped graph series.
 */
public class IntegerGraphDataTest {

	@Test
	public void cappedNegativeSeriesKeepsItsMaximum() {
		IntegerGraphData data = new IntegerGraphData("load", null); //$NON-NLS-1$
		data.setDataWrapLimit(2);
		data.addNextDataPoint(0, -1);
		data.addNextDataPoint(1, -5);
		data.addNextDataPoint(2, -3);
		assertEquals(-5, data.getDataRange().x);
		assertEquals(-3, data.getDataRange().y);
	}
}
