/*
 * Launch-configuration attribute keys for the profiler; every key except the shared-library search
 * path adds a suffix to one shared prefix.
 */
package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

public interface IProfilerLaunchConfigurationConstansts 
{
	/**
	 * Every key below is this prefix plus a suffix, e.g. ATTR_SAMPLING is
	 * "com.alrarix.tools.ide.profiler2.core.samplingOn".
	 */
	public static final String LAUNCH_PREFIX = "com.alrarix.tools.ide.profiler2.core";
	public static final String PROFILER_LAUNCH_IDENTIFIER = LAUNCH_PREFIX+".profiler_launch_identifier";
	/**
	 * The stored key ends in "updateInternal", which is not the field's name, so lookups must use
	 * this constant.
	 */
	public static final String ATTR_UPDATE_INTERVAL = LAUNCH_PREFIX+".updateInternal";
	/**
	 * Reuses the general launch key, so both share one value; Profiler reads it as a List of
	 * strings.
	 */
	public static final String ATTR_TOOLS_SOLIB_PATH = IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH;
	public static final String ATTR_START_AFTER = LAUNCH_PREFIX+".startAfterMs";
	public static final String ATTR_SAMPLING = LAUNCH_PREFIX+".samplingOn";
	public static final String ATTR_INSTR = LAUNCH_PREFIX+".instrumentationOn";
	/**
	 * Profiler reads this as a Boolean flag.
	 */
	public static final String ATTR_KERNEL_TRACE = LAUNCH_PREFIX+".kernelTracingMode";
	public static final String ATTR_STREAMING = LAUNCH_PREFIX+".streaming";
	public static final String ATTR_TARGET_FILE = LAUNCH_PREFIX+".targetFile";
	/**
	 * Profiler treats a missing value as true, so the target file is deleted unless this is set to
	 * false.
	 */
	public static final String ATTR_TARGET_FILE_DELETE = LAUNCH_PREFIX+".targetFileDelete";
	public static final String ATTR_TARGET_FILE_PIPE = LAUNCH_PREFIX+".targetFilePipe";
	public static final String ATTR_PROF_STOP_HOOKS = LAUNCH_PREFIX+".stopHooks";
	public static final String ATTR_PROF_STOP_SIG = LAUNCH_PREFIX+".stopSig";
	public static final String ATTR_PROF_CONT_SIG = LAUNCH_PREFIX+".contSig";
	public static final String ATTR_PROF_AUTO_START = LAUNCH_PREFIX+".autoStart";
					
}
