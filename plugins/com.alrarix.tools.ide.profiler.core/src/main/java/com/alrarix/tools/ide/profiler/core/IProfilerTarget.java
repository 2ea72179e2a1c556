package com.alrarix.tools.ide.profiler.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * This interface wraps a profiled target. It acts as a factory for the Profiler
 * object.
 */
public interface IProfilerTarget extends IDebugTarget{

	/**
	 * Checks if the profiler is still starting up. Will become true, when set
	 * does.
	 * 
	 * @return true if profiler is starting, false if profiler is started or
	 *         failed to start
	 */
	public boolean isStarting();
	
	/**
	 * Starts this profiling target. This will invoke the setup and then the
	 * initialize call on all registered listeners.
	 */
	public void start(IProgressMonitor monitor) throws CoreException;

	/**
	 * Returns the created Profiler.
	 */
	public IProfiler getProfiler();

}
