package com.alrarix.tools.ide.SystemProfiler.core.logger;

import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Receives each notifyComplete call made on ISystemProfilerLoggingManager.
 */
public interface ISystemProfilerLoggingListener {
	/**
	 * Called when logging is complete
	 * 
	 * @param logFile
	 * @param delegate
	 */
	public void loggingComplete(String logFile,
                                ILaunchConfigurationDelegate delegate);
}
