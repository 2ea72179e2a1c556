/*
 * Keeps the launch toolbar's descriptors in step with configurations of the device launch type:
 * each one added gets a device application descriptor, and on removal only a descriptor this
 * provider made is dropped. Changes are never handled here; that callback returns false.
 */
package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationsProvider;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Gives the launch toolbar the device descriptors of the device application launch
 * configurations; it is asked before the provider of the other launch configurations.
 */
public class BBTLaunchConfigurationsProvider implements ILaunchConfigurationsProvider {

	/**
	 * Set by preInit; the add and remove callbacks use it, so they must not run before it.
	 */
	private LaunchToolBarManager manager;

	public void preInit(LaunchToolBarManager manager) throws CoreException {
		this.manager = manager;
	}

	public void postInit() {
	}

	public boolean launchConfigurationAdded(ILaunchConfiguration configuration) throws CoreException {
		// Configurations of any other type are not taken by this provider.
		if (!BBTLaunchConfigurationDelegate.LAUNCH_TYPE_ID.equals(configuration.getType().getIdentifier())) {
			return false;
		}
		manager.addLaunchConfiguration(new BBTApplicationLaunchConfigurationDescriptor(this, configuration));
		return true;
	}

	public boolean launchConfigurationChanged(ILaunchConfiguration configuration) throws CoreException {
		return false;
	}

	public boolean launchConfigurationRemoved(ILaunchConfiguration configuration) throws CoreException {
		// Descriptors are found by configuration name, so the provider check leaves in place a
		// same-named descriptor that another provider made.
		ILaunchConfigurationDescriptor descriptor = manager.getLaunchConfiguration(configuration.getName());
		if (descriptor != null && descriptor.getProvider() == this) {
			manager.removeLaunchConfiguration(descriptor);
			return true;
		}
		return false;
	}

	public boolean providesFor(ILaunchConfigurationDescriptor descriptor) {
		return descriptor instanceof BBTLaunchConfigurationDescriptor;
	}
}
