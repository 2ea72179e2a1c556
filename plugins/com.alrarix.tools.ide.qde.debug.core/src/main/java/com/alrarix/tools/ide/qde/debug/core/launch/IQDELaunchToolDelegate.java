package com.alrarix.tools.ide.qde.debug.core.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Interface for any plugin that wants to extend the launch of
 * applications.
 *
 */
public interface IQDELaunchToolDelegate {
	
	/**
	 * Default implementation
	 */
	public static final IQDELaunchToolDelegate DEFAULT = new IQDELaunchToolDelegate() {
		
		// The shared default needs no runtime object, so a plugin relying on it never forces one
		// to be created.
		@Override
		public boolean needsRuntime() {
			//default behaves no runtime
			return false;
		}
		
		// Every stage does nothing, so a plugin without its own delegate can pass through all
		// launch stages with no effect.
		@Override
		public void stageAction(@SuppressWarnings("unused") final QDELaunchStage stage, 
				@SuppressWarnings("unused") final ILaunch launch, 
				@SuppressWarnings("unused") final ILaunchConfigurationWorkingCopy configuration, 
				@SuppressWarnings("unused") final QDELaunchInformation launchInfo, 
				@SuppressWarnings("unused") final IProgressMonitor monitor) throws CoreException {
			//do nothing
		}
	};
	
	/**
	 * Perform the action associated with the given launch stage
	 * on the given configuration
	 * 
	 * @param stage
	 * @param launch
	 * @param configuration
	 * @param launchInfo
	 * @param monitor
	 * 
	 * @throws CoreException
	 */
	public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy configuration, QDELaunchInformation launchInfo,
			IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Used to determine if the launching plugin requires a
	 * runtime object or not.
	 * 
	 * @return True if the delegate needs runtime object.
	 */
	public boolean needsRuntime();
}
