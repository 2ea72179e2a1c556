/*
 * Launch-configuration attribute keys and a launch identifier, each formed by appending a fixed
 * suffix to the plugin's unique identifier.
 */
package com.alrarix.tools.ide.profiler.ui;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

public interface IProfilerLaunchConfigurationConstansts {

  	/**
  	 * These keys are not compile-time constants, so they are computed when the interface is
  	 * initialized and need ProfilerUIPlugin to answer getUniqueIdentifier at that point.
  	 */
  	public static final String ATTR_UPDATE_INTERVAL 	= ProfilerUIPlugin.getUniqueIdentifier() + ".updateInternal"; //$NON-NLS-1$
   	public static final String ATTR_LIB_SEARCH_PATHS	= ProfilerUIPlugin.getUniqueIdentifier() + ".searchLibPaths"; //$NON-NLS-1$

	public static final String PROFILER_LAUNCH_IDENTIFIER = ProfilerUIPlugin.getUniqueIdentifier() + ".profiler_launch_identifier"; //$NON-NLS-1$
}
