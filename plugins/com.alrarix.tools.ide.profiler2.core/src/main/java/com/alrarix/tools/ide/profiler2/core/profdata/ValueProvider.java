package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;

/**
 * Gives an arc's deep time as a fraction of the totals of the data it is bound to. A zero total
 * gives 0.
 */
public class ValueProvider {
	private DataHolder data;

	public void setData(DataHolder data) {
		this.data = data;
	}

	public double getPercentValue(IArc arc) {
		return getPercentValue(arc.getDeepTime(), data.getAppTotal());
	}

	public double getLocalPercentValue(IArc arc) {
		return getPercentValue(arc.getDeepTime(), data.getLocalTotal());
	}

	private static double getPercentValue(long value, long total) {
		if (total == 0)
			return 0.0;
		return ((double) value) / total;
	}
}
