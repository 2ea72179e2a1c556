/*
 * Declares the CPU usage pane's single "Data format" property under its own id, storing an int
 * index into three labels, with percentage as both the registered and the reset default.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class CPUUsageOtherProperties extends SystemProfilerProperties {
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.CPUUsage.properties.other";
	
	public void initialize() {
        addProperty( DATA_FORMAT, DATA_FORMAT_PERCENTAGE, true, DATA_FORMAT_TYPE );
	}

	public void loadDefaults() {
        setPropertyData( DATA_FORMAT, DATA_FORMAT_PERCENTAGE );
	}

	// Data format
    public static final String DATA_FORMAT = "Data format";          // Property name
    /**
     * Each label sits at the index of its constant below: 0 is "Percentage", 1 is "Time", 2 is
     * "Both".
     */
    public static final String[] DATA_FORMAT_TYPE = { "Percentage", "Time", "Both" };
    public static final int DATA_FORMAT_PERCENTAGE = 0;
    public static final int DATA_FORMAT_TIME = 1;
    public static final int DATA_FORMAT_BOTH = 2;
}
