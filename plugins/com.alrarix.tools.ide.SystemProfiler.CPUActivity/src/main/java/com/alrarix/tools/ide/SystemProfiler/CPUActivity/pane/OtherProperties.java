/*
 * Holds the CPU activity pane's other settings: the sample frequency, line thickness, whether to
 * draw the overall line, and the number of graph divisions. initialize registers each one with its
 * starting value, and loadDefaults writes those same values back, so a changed default must be
 * updated in both methods.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QBoolean;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class OtherProperties extends SystemProfilerProperties
{
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.Others";
	public static final String SAMPLE_FREQUENCY = "Frequency";
	public static final String LINE_THICKNESS = "Line Thickness";
	public static final String DRAW_OVERALL = "Draw Overall";
	public static final String GRAPH_DIVISIONS = "Graph divisions";

	public void initialize()
	{
		// The first QInteger argument is the value loadDefaults later restores (16 here, 2 and 1
		// below), so it acts as the setting's default.
		addProperty(SAMPLE_FREQUENCY, new QInteger(16, 2, 50), true);
		addProperty(LINE_THICKNESS, new QInteger(2, 1, 5), true);
		addProperty(DRAW_OVERALL, new QBoolean(true), true);
		addProperty(GRAPH_DIVISIONS, new QInteger(1, 1, 10), true);
	}

	public void loadDefaults()
	{
		setPropertyData(SAMPLE_FREQUENCY, 16);
		setPropertyData(LINE_THICKNESS, 2);
		setPropertyData(DRAW_OVERALL, true);
		setPropertyData(GRAPH_DIVISIONS, 1);
	}
}
