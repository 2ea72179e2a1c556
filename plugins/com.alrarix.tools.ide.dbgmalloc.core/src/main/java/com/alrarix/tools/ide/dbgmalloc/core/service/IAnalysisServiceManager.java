package com.alrarix.tools.ide.dbgmalloc.core.service;

import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Manager of the memory analysis services. It holds the service providers
 * (see {@link IAnalysisServiceProvider}), creates analysis collection
 * sessions and notifies listeners of service events.
 * 
 */
public interface IAnalysisServiceManager {
	
	/**
	 * Adds a service provider. 
	 * 
	 * @param provider a service provider
	 */
	public void addServiceProvider(IAnalysisServiceProvider provider);
	
	/**
	 * Removes a service provider.
	 * 
	 * @param provider a service provider
	 */
	public void removeServiceProvider(IAnalysisServiceProvider provider);
	
	/**
	 * Returns the default service provider.
	 * 
	 * @return a service provider
	 */
	public IAnalysisServiceProvider getDefaultServiceProvider();
	
	/**
	 * Updates the given launch configuration based on the service provider
	 * settings.
	 * 
	 * @param wcopy a launch configuration working copy
	 */
	public void updateLaunchConfiguration(ILaunchConfigurationWorkingCopy wcopy) throws CoreException;
	
	/**
	 * Creates collection options based on the given launch configuration.
	 * 
	 * @param config a launch configuration
	 */
	public IAnalysisCollectionOptions createCollectionOptions(ILaunchConfiguration config) throws CoreException;
	
	/**
	 * Creates an analysis collection session for a process.
	 * 
	 * @param arch the target architecture
	 * @param options session options
	 * @param proc the process for this collection
	 */
	public IAnalysisCollectionSession createCollectionSession(String arch, IAnalysisCollectionOptions options, IQNXProcess proc) throws CoreException;
	
	/**
	 * Creates an analysis collection session for a launch.
	 * 
	 * @param arch the target architecture
	 * @param options session options
	 * @param launch the launch for this collection
	 * @param target the target connection
	 * @param pid the process id
	 */
	public IAnalysisCollectionSession createCollectionSession(String arch, IAnalysisCollectionOptions options, ILaunch launch, IQConnDescriptor target, int pid) throws CoreException;
	
	/**
	 * Gets the Analysis Collection Session for the given launch.
	 * 
	 * @param launch a launch
	 */
	public IAnalysisCollectionSession getCollectionSession(ILaunch launch);

	/**
	 * Gets the Analysis Collection Session for the given launch configuration.
	 * 
	 * @param config a launch configuration
	 */
	public IAnalysisCollectionSession getCollectionSession(ILaunchConfiguration config);

	/**
	 * Adds an Analysis Service Event listener.
	 * 
	 * @param listener an Analysis Service Event listener.
	 */
	public void addServiceEventListener(IAnalysisServiceEventSetListener listener);
	
	/**
	 * Removes an Analysis Service Event listener.
	 * 
	 * @param listener an Analysis Service Event listener.
	 */
	public void removeServiceEventListener(IAnalysisServiceEventSetListener listener);
	
	/**
	 * Adds a debug launch listener.
	 * 
	 * @param listener an Analysis Debug Launch listener.
	 */
	public void addDebugLaunchListener(IAnalysisDebugLaunchListener listener);
	
	/**
	 * Removes a debug launch listener.
	 * 
	 * @param listener an Analysis Debug Launch listener.
	 */
	public void removeDebugLaunchListener(IAnalysisDebugLaunchListener listener);
	

	/**
	 * Fires the given set of events to the service event listeners.
	 * 
	 * @param events the list of events to fire
	 */
	public void fireServiceEventSet(AnalysisServiceEvent[] events);

	/**
	 * Executes the runnable asynchronously.
	 * 
	 * @param runnable the runnable
	 */
	public void asyncExec(Runnable runnable);

}
