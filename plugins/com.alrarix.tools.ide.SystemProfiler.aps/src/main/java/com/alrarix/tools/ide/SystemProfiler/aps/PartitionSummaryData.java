/*
 * Extends a partition with its observed and desired CPU shares and a chart color. The fields are
 * plain values that are set and read directly, with no checks.
 */
package com.alrarix.tools.ide.SystemProfiler.aps;

import org.eclipse.swt.graphics.Color;

public class PartitionSummaryData extends AdaptivePartition {

	/**
	 * A value a caller can store as the desired share when none is known.
	 */
	public static final double UNKNOWN_DESIRED_CPU_USAGE = -1.0;
	
	double fObservedCPUUsage;
	double fDesiredCPUUsage;
	Color fChartColor;
	
	public PartitionSummaryData(String name, int id) {
		super(name, id);
	}

	public void setObservedCPUUsage(double value) {
		fObservedCPUUsage = value;
	}
	
	public double getObservedCPUUsage() {
		return fObservedCPUUsage;
	}
	
	public void setDesiredCPUUsage(double value) {
		fDesiredCPUUsage = value;
	}
	
	public double getDesiredCPUUsage() {
		return fDesiredCPUUsage;
	}
	
	public void setColor(Color c) {
		fChartColor = c;
	}
	
	public Color getColor() {
		return fChartColor;
	}
}
