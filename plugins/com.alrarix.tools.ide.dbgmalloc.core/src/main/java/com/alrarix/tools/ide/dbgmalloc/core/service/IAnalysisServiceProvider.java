package com.alrarix.tools.ide.dbgmalloc.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Interface for memory analysis service providers.
 * 
 */
public interface IAnalysisServiceProvider {

	/**
	 * Updates the given launch configuration based on the given options.
	 * 
	 * @param options the collection options
	 * @param wcopy a launch configuration working copy
	 */
	public void updateLaunchConfiguration(IAnalysisCollectionOptions options, ILaunchConfigurationWorkingCopy wcopy) throws CoreException;
	
	/**
	 * Creates an analysis collection session for a process.
	 * 
	 * @param arch the target architecture
	 * @param options session options
	 * @param proc the process for this collection
	 * @param session the analysis session
	 */
	public IAnalysisCollectionSession createCollectionSession(String arch, IAnalysisCollectionOptions options, IQNXProcess proc, IAnalysisSession session) throws AnalysisServiceException;
	
	/**
	 * Creates an analysis collection session for a launch.
	 * 
	 * @param arch the target architecture
	 * @param options session options
	 * @param launch the launch for this collection
	 * @param target the target connection
	 * @param pid the process id
	 * @param session the analysis session
	 */
	public IAnalysisCollectionSession createCollectionSession(String arch, IAnalysisCollectionOptions options, ILaunch launch, IQConnDescriptor target, int pid, IAnalysisSession session) throws AnalysisServiceException;
	
}
