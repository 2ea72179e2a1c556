/*
 * Defines the "others" property set with one choice property, the process name format, that offers
 * Name, Pid or Both and defaults to index 0, Name. Timeline registers on this set and rebuilds and
 * redraws on any change.
 */
package com.alrarix.tools.ide.SystemProfiler.Timeline.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class TimelineOtherProperties extends SystemProfilerProperties {
    
    /**
     * Same id string that Timeline passes when it looks up otherProperties.
     */
    public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.Timeline.properties.others";

    public static final String PROCESS_NAME_FORMAT = "Process Name";
    
    public void initialize() {
        addProperty(PROCESS_NAME_FORMAT, PROCESS_NAME_FORMAT_NAME, true, PROCESS_NAME_FORMAT_TYPE);
    }
    
    public void loadDefaults() { 
        setPropertyData(PROCESS_NAME_FORMAT, PROCESS_NAME_FORMAT_NAME);
    }
    
    /**
     * The integer constants below are indices into this array, so the order of its entries must
     * match them: 0 is Name, 1 is Pid and 2 is Both.
     */
    public static final String[] PROCESS_NAME_FORMAT_TYPE = new String[] { "Name", "Pid", "Both" };
    public static final int PROCESS_NAME_FORMAT_NAME = 0;
    public static final int PROCESS_NAME_FORMAT_PID = 1;
    public static final int PROCESS_NAME_FORMAT_BOTH = 2;
}
