/*
 * Holds the string keys the coverage tool's launch attributes use, each formed by appending a
 * suffix to one base launch ID, along with default values for the GCC3 flag and the scan interval.
 */
package com.alrarix.tools.ide.coverage.ui;

public interface ICoverageLaunchDelegateConstants {
    /**
     * Every key below is built from this ID, so changing it changes all of them.
     */
    public static final String COVERAGE_TOOL_LAUNCH_ID          = "com.alrarix.tools.ide.coverage.ui.launch";
    public static final String COVERAGE_PROJECTS                = COVERAGE_TOOL_LAUNCH_ID + ".PROJECTS";
    public static final String ATTR_SCAN_INTERVAL               = COVERAGE_TOOL_LAUNCH_ID + ".SCAN_RATE";
    public static final String ATTR_COMMENT                     = COVERAGE_TOOL_LAUNCH_ID + ".COMMENT";
    public static final String ATTR_GCC3_ENABLED                = COVERAGE_TOOL_LAUNCH_ID + ".GCC3_ENABLE";
    
    public static final boolean DEFAULT_GCC3_ATTR    			= false;
    public static final int     DEFAULT_SCAN_INTERVAL           = 5;
}
