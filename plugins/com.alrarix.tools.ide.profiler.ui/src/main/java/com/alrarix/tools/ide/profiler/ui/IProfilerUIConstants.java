/*
 * String keys for the profiler UI: identifiers for the plugin, perspective, views and editor,
 * followed by image keys, preference keys and process-group names. Every field is a literal, so it
 * is a compile-time constant. Java copies such values into the classes that use them, so changing
 * one means recompiling those classes as well.
 */
package com.alrarix.tools.ide.profiler.ui;

/**
 * Interface for the profiler UI.
 * Defines constants, fields and conventions peculiar to the profiler UI.
 */
public interface IProfilerUIConstants {
	
	/** the plugin identifier */
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.profiler.ui"; //$NON-NLS-1$
	
	/** the profiler perspective identifier */
	public static final String ID_PROFILER_PERSPECTIVE = "com.alrarix.tools.ide.profiler.ui.ProfilerPerspective"; //$NON-NLS-1$
	
	/** the profiler view identifier */
	public static final String ID_PROFILER_VIEW = "com.alrarix.tools.ide.profiler.ui.ProfilerView"; //$NON-NLS-1$
	
	/** profiler arc view identifier */
	public static final String ID_ARCS_VIEW = "com.alrarix.tools.ide.profiler.ui.ArcView";	 //$NON-NLS-1$
	
	/** profiler sample view identifier */
	public static final String ID_SAMPLE_VIEW = "com.alrarix.tools.ide.profiler.ui.SampleView"; //$NON-NLS-1$
	
	/** profiler thread view identifier */
	public static final String ID_THREAD_VIEW = "com.alrarix.tools.ide.profiler.ui.ThreadView"; //$NON-NLS-1$
	
	/** the profiler editor identifier */
	public static final String ID_PROFILER_EDITOR = "com.alrarix.tools.ide.profiler.ui.ProfilerEditor"; //$NON-NLS-1$
	
	/**
	 * The reset-counts image has three keys, with LCL, ELCL and DLCL in their names. Like the
	 * other image keys, each one's value is its own field name.
	 */
	public static final String IMG_LCL_RESET_COUNTS = "IMG_LCL_RESET_COUNTS"; 
	public static final String IMG_ELCL_RESET_COUNTS = "IMG_ELCL_RESET_COUNTS"; 
	public static final String IMG_DLCL_RESET_COUNTS = "IMG_DLCL_RESET_COUNTS"; 
	
	public static final String IMG_OBJS_EXE_COMPONENT = "IMG_OBJS_EXE_COMPONENT"; 
	/**
	 * The value of this key is not the same text as its name, so look it up through this constant
	 * and not by typing the string.
	 */
	public static final String IMG_OBJS_LIBRARY_COMPONENT = "IMG_OBJS_LIRRARY_COMPONENT"; 
	public static final String IMG_OBJS_DLL_COMPONENT = "IMG_OBJS_DLL_COMPONENT"; 
	public static final String IMG_OBJS_UNKNOWN_COMPONENT = "IMG_OBJS_UNKNOWN_COMPONENT";
	
	/**
	 * The target, launch, process and debug-target keys each have a _TERMINATED partner, so that
	 * element has a second key.
	 */
	public static final String IMG_OBJS_PROFILER_TARGET = "IMG_OBJS_PROFILER_TARGET";
	public static final String IMG_OBJS_PROFILER_TARGET_TERMINATED = "IMG_OBJS_PROFILER_TARGET_TERMINATED";

	public static final String IMG_OBJS_LAUNCH_RUN = "IMG_OBJS_LAUNCH_RUN";
	public static final String IMG_OBJS_LAUNCH_PROFILE = "IMG_OBJS_LAUNCH_PROFILE";
	public static final String IMG_OBJS_LAUNCH_RUN_TERMINATED = "IMG_OBJS_LAUNCH_RUN_TERMINATED";
	public static final String IMG_OBJS_LAUNCH_DEBUG = "IMG_OBJS_LAUNCH_DEBUG";
	
	public static final String IMG_OBJS_OS_PROCESS = "IMG_OBJS_OS_PROCESS";
	public static final String IMG_OBJS_OS_PROCESS_TERMINATED = "IMG_OBJS_OS_PROCESS_TERMINATED";
	
	public static final String IMG_OBJS_DEBUG_TARGET = "IMG_OBJS_DEBUG_TARGET";
	public static final String IMG_OBJS_DEBUG_TARGET_TERMINATED = "IMG_OBJS_DEBUG_TARGET_TERMINATED";

	/**
	 * This preference key is prefixed with the plugin identifier, while the two at the end of the
	 * interface use short bare names.
	 */
	public static final String PREF_REUSE_EDITOR = "com.alrarix.tools.ide.profiler.ui.reuse_editor"; //$NON-NLS-1$

	/**
	 * The empty and non-empty process groups are told apart by these two distinct names.
	 */
	public static final String EMPTY_PROCESS_GROUP = "emptyProcessGroup";
	public static final String PROCESS_GROUP = "processGroup";
	
	/**
	 * The value here is SHOW_FULL_PATHS, without the PREF_ prefix that the field name carries.
	 */
	public static final String PREF_SHOW_FULL_PATHS = "SHOW_FULL_PATHS";
	public static final String SHOW_SYMBOL_FILE_PATH = "SHOW_SYM_FILE_PATH";
	
}
