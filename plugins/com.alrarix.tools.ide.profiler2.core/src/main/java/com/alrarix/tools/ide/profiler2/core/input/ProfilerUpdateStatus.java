package com.alrarix.tools.ide.profiler2.core.input;

import org.eclipse.core.runtime.Status;

/**
 * Status object to communicate update times to progress bar updaters.
 */
public class ProfilerUpdateStatus extends Status {
   
    private long fUpdateInterval;
    
    public ProfilerUpdateStatus(long updateInterval) {
        super(0, "com.alrarix.tools.ide.profiler2.core", 0, "Profiler Update Interval", null);  
        fUpdateInterval = updateInterval;
    }
    
    
    public long getInterval() {
        return fUpdateInterval;
    }
}
