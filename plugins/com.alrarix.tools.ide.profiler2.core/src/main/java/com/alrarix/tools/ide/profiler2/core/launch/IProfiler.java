/*
 * Declares the profiler contract plus the launch-configuration constants it inherits. In Profiler,
 * initialize must run before start, start picks the importer, resume begins reading, and terminate
 * imports any remaining data and then reports termination.
 */
package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;

/**
 * A profiling run: reads its input source into the session it creates, and tells its listeners
 * when it starts, stops and ends.
 */
public interface IProfiler extends IProfilerLaunchConfigurationConstansts {

	public String getName();

	public IQSession getSession();

	public void initialize(ILaunch launch, IProgressMonitor monitor);

	/**
	 * In Profiler, a call while already running is ignored, and a call before initialize throws
	 * NullPointerException.
	 */
	public void start(IProfilerInputSource source, IProgressMonitor monitor) throws CoreException;

	public void resume();

	public void stop();

	public void terminate();

	public boolean isRunning();

	public boolean isStopped();

	public boolean isTerminated();

	public IProfilerInputSource getSource();

	public IProfilerImporter getImporter();

	public Map getOptions();

	/**
	 * In Profiler, returns null when no import is needed, otherwise the job it scheduled.
	 */
	public Job uploadAndImport();

	public void addEventListener(IProfilerListener listener);

	public void removeEventListener(IProfilerListener listener);
}
