package com.alrarix.tools.ide.profiler.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

/**
 * This provides profiler access to a given ProfilerTarget.
 * 
 * This should basically wrap all capabilities provided by the profiler.
 */
public interface IProfiler extends IProfilerComponent {

	/**
	 * Returns the associated ProfilerTarget.
	 * @return
	 */
	public IProfilerTarget getTarget();

	/**
	 * Returns a user-friendly name of this Profiler.
	 * @return
	 */
	public String getName();

	/**
	 * Returns profiler related target information for this Profiler.
	 * @return
	 */
	public ProfilerTargetInfo getInfo();

	/**
	 * Returns all associated components.
	 * @return
	 */
	public IProfilerComponent[] getComponents();

	/**
	 * Returns the sampling rate of the profiler.
	 * @return
	 */
	public int getSampleRate();

	/**
	 * Returns the total sample count.
	 */
	public int getSampleCountTotal();

	/**
	 * Returns all arcs from the given function
	 * @return
	 */
	public IProfilerArc[] getFunctionCallers(IAddress addr);
	
	/**
	 * Returns all arcs to callees of given function
	 * @return
	 */
	public IProfilerArc[] getFunctionsCalled(IAddress addr);
		
	/**
	 * Adds a listener for events raised by this profiler. Pair each call with removeEventListener
	 * once the listener is no longer needed, such as before dispose.
	 */
	public void addEventListener(IProfilerListener listener);

	/**
	 * Removes a listener that was previously passed to addEventListener.
	 */
	public void removeEventListener(IProfilerListener listener);

	/**
	 * Starts this profiler. 
	 * 
	 * Blocks until the profiler has been started, or an error has occured.
	 * @param monitor
	 * @throws CoreException
	 */
	public void start(IProgressMonitor monitor) throws CoreException;

	/**
	 * Stops this profiler.
	 */
	public void stop();

	/**
	 * Disposes this profiler. This frees any internal structures.
	 */
	public void dispose();
	
	/**
	 * Checks if the profiler is stopped
	 * 
	 * @return true if profiler is stopped, false otherwise
	 */
	public boolean isStopped();

	public ISourceLookupDirector getSourceLookup();
}
