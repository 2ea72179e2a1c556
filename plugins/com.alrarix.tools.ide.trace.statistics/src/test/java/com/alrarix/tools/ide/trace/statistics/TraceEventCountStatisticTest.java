package com.alrarix.tools.ide.trace.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Event counts and durations as the statistics views and report show them: a start followed by
 * an end gives a duration, an end without a start is only counted, and merged statistics keep
 * the overall extremes.
 */
public class TraceEventCountStatisticTest {

	@Test
	public void startEndPairsGiveDurations() {
		TraceEventCountStatistic stat = new TraceEventCountStatistic();
		stat.logEvent(50, false);	// end with no open start: counted, no duration
		stat.logEvent(100, true);
		stat.logEvent(250, false);
		stat.logEvent(300, true);
		stat.logEvent(350, false);

		assertEquals(2, stat.getStartEventCount());
		assertEquals(3, stat.getEndEventCount());
		assertEquals(2, stat.getAverageCount());
		assertEquals(150, stat.getMaxDuration());
		assertEquals(100, stat.getMaxDurationStart());
		assertEquals(50, stat.getMinDuration());
		assertEquals(300, stat.getMinDurationStart());
		assertEquals(100.0, stat.getAvgDuration(), 0.0);
	}

	@Test
	public void mergingKeepsTheExtremesOfBoth() {
		TraceEventCountStatistic total = new TraceEventCountStatistic();
		total.logEvent(0, true);
		total.logEvent(10, false, false);	// no duration asked for
		assertFalse(total.hasDuration());

		TraceEventCountStatistic part = new TraceEventCountStatistic();
		part.logEvent(0, true);
		part.logEvent(40, false);
		total.addStatistics(part);

		assertEquals(2, total.getStartEventCount());
		assertEquals(40, total.getMinDuration());
		assertEquals(40, total.getMaxDuration());
	}
}
