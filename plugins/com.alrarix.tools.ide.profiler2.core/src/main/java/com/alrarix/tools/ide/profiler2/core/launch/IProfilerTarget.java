package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * The debug target of a profiling run; it creates the Profiler.
 */
public interface IProfilerTarget extends IDebugTarget {

	/**
	 * Initializes the profiler for the target's launch and starts it on the source.
	 */
	public void start(IProfilerInputSource source, IProgressMonitor monitor) throws CoreException;

	public IProfiler getProfiler();
}
