/*
 * Preference store keys shared by the profiler's preference pages, which read and write settings
 * under these names. The string values, not the constant names, are what get persisted. Changing a
 * value orphans previously saved settings, while renaming a constant does not. The P_LAUNCH_ATTR_*
 * keys back the launch page, whose radio editors store "true" or "false" as strings and whose
 * counter combo stores the digits "0" to "5". The display keys back the time view and refresh
 * pages.
 */
package com.alrarix.tools.ide.profiler2.ui.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	public static final String P_PATH = "pathPreference"; //$NON-NLS-1$

	public static final String P_SHOW_FROM = "showFrom"; //$NON-NLS-1$

	public static final String P_SHOW_PER = "showPer"; //$NON-NLS-1$

	/**
	 * The persisted key is "stringPreference", unrelated to the constant's name, so lookups must
	 * go through this constant rather than a guessed literal.
	 */
	public static final String P_PERCENT_DIGITS = "stringPreference"; //$NON-NLS-1$

	public static final String P_COLUMNS = "columns"; //$NON-NLS-1$

	public static final String P_REFRESH_AUTO = "refresh.auto"; //$NON-NLS-1$

	public static final String P_REFRESH_RATE = "refresh.int"; //$NON-NLS-1$
	
	public static final String P_NAVIGATION_HISTORY = "navigation.history.size"; //$NON-NLS-1$
	
	public static final String P_SHOW_OWN_NODE = "showOwnNode"; //$NON-NLS-1$

	public static final String P_UNITS = "units"; //$NON-NLS-1$
	
	public static final String P_SHOW_BAR = "showBar"; //$NON-NLS-1$

	public static final String P_SHOW_PERCENT_TEXT = "showPerInTime"; //$NON-NLS-1$
	
	// ---- Launch and Profiler Control prefs 
	
	// execution model

	public final static String P_LAUNCH_ATTR_INSTR = "launch.methodInstr"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_KERNEL_TRACE = "launch.kernelTrace"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_STREAMING = "launch.streaming"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_TARGET_FILE = "launch.targetFile"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_REMOVE_TARGET_FILE = "launch.removeTargetFile"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_USE_PIPE = "launch.usePipe"; //$NON-NLS-1$
	
	// ----- hook Starts ------------------------------------------
	
	public final static String P_LAUNCH_ATTR_PROF_AUTO_START = "prof.autoStart"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_PROF_STOP_HOOKS = "prof.hooks"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_PROF_STOP_SIG = "prof.sigStop"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_PROF_CONT_SIG = "prof.sigCont"; //$NON-NLS-1$
	
	public final static String P_LAUNCH_ATTR_PROF_METHOD = "prof.qprofMethod"; //$NON-NLS-1$
	
	
	// ----- hook Ends --------------------------------------------
	
}
