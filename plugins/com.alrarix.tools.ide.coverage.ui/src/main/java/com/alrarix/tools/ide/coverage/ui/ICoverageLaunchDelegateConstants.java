/*
 * Constant string keys sharing the launch ID as a prefix, plus default values and limits for
 * coverage launch settings.
 */
package com.alrarix.tools.ide.coverage.ui;

public interface ICoverageLaunchDelegateConstants 
{
	// launch delegate constants. 
	public static final String COVERAGE_TOOL_LAUNCH_ID = "com.alrarix.tools.ide.coverage.ui.launch";
	/**
	 * Each key below is COVERAGE_TOOL_LAUNCH_ID followed by a dot and an upper-case suffix, so all
	 * keys share one namespace.
	 */
	public static final String COVERAGE_PROJECTS = "com.alrarix.tools.ide.coverage.ui.launch.PROJECTS";
	public static final String ATTR_SCAN_INTERVAL = "com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE";
	public static final String ATTR_COMMENT = "com.alrarix.tools.ide.coverage.ui.launch.COMMENT";
	public static final String ATTR_GCC_DATA_FORMAT = "com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT";
	public static final String ATTR_TARGET_DIRECTORIES = "com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES";
	public static final String ATTR_CLEAN_OLD_DATA = "com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA";
	public static final String ATTR_DATA_SELECTED_LIST = "com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST";
	public static final String ATTR_SUSPEND_THREADS = "com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS";
	public static final String ATTR_SELECTED_SIGNAL = "com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL";
	
	/**
	 * "4.7" is one of the three compiler IDs for which CoverageSelectionContentProvider lets a
	 * binary element expand to its sources.
	 */
	public static final String DEFAULT_GCC_DATA_FORMAT = "4.7";
	public static final int DEFAULT_SCAN_INTERVAL = 5;
	/**
	 * A plain count; nothing in this interface enforces it.
	 */
	public static final int MAX_NUMBER_OF_STORED_TARGET_DIRS = 5;
}
