/*
 * Holds one process's CPU usage sample in four public, mutable fields: an overall and a non-idle
 * percentage, and the matching overall and non-idle time deltas.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

public class ProcessUsageData {
    /** This is used to indicate that no usage data is available */
    public static final ProcessUsageData EMPTY_PROCESS_USAGE_DATA = new ProcessUsageData();

    public double cpu_percent;
    public double cpu_percent_non_idle;
    public long delta;
    public long delta_non_idle;
    
    /**
     * Sets all four fields to zero. EMPTY_PROCESS_USAGE_DATA is built this way, and because the
     * fields are public, any write to that shared instance is seen by every holder.
     */
    public ProcessUsageData() {
        this(0, 0, 0, 0);
    }
    
    public ProcessUsageData(double cpu_percent, double cpu_percent_non_idle, long delta, long delta_non_idle) {
        this.cpu_percent = cpu_percent;
        this.cpu_percent_non_idle = cpu_percent_non_idle;
        this.delta = delta;
        this.delta_non_idle = delta_non_idle;
    }
}
