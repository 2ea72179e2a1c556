package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch;

import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;

/**
 * Constant definitions for profiler
 */
public interface ISystemProfilerLaunchConfigurationConstants {

    /**
     * The prefix for all platform attributes
     */
    public static final String LAUNCH_PREFIX = NeutrinoPlugin.class.getName();

    /**
     * When 'true', indicates that logging has been enabled for this launch. 
     * when false, no logging is done.
     */
    public static final String ATTR_ENABLE_LOGGING = LAUNCH_PREFIX + ".enable"; //$NON-NLS-1$

    /**
     * Millisecond delay of logging
     */
    public static final String ATTR_LOGGING_DELAY = LAUNCH_PREFIX + ".delay"; //$NON-NLS-1$
    
    /**
     * Name of the logging launch configuration.
     */
    
    public static final String ATTR_LOGGING_CONFIG = LAUNCH_PREFIX + ".config"; //$NON-NLS-1$

    
}
