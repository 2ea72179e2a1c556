package com.alrarix.tools.ide.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Contributed through the launchConfigProvider extension point: turns launch configurations
 * into descriptors of the launch tool bar. The launch configuration callbacks return true when
 * the provider handled the configuration, so that no lower priority provider is asked.
 */
public interface ILaunchConfigurationsProvider {

	void preInit(LaunchToolBarManager manager) throws CoreException;

	void postInit();

	boolean launchConfigurationAdded(ILaunchConfiguration configuration) throws CoreException;

	boolean launchConfigurationChanged(ILaunchConfiguration configuration) throws CoreException;

	boolean launchConfigurationRemoved(ILaunchConfiguration configuration) throws CoreException;

	/**
	 * Can this provider serve the given descriptor
	 */
	boolean providesFor(ILaunchConfigurationDescriptor descriptor);
}
