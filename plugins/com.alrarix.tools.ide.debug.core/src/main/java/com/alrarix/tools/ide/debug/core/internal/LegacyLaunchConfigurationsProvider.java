/*
 * Feeds platform launch configurations into the LaunchToolBarManager as legacy descriptors.
 * preInit must run before the change callbacks, because each of them uses the stored manager. An
 * added configuration of a public type becomes a descriptor. A removal drops the descriptor only
 * when this provider created it. Changes are ignored.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.debug.core.Activator;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationsProvider;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LegacyLaunchConfigurationsProvider implements ILaunchConfigurationsProvider {

	/**
	 * Set in preInit and null until then.
	 */
	LaunchToolBarManager manager;
	
	@Override
	public void preInit(LaunchToolBarManager manager) throws CoreException {
		this.manager = manager;
	}

	@Override
	public void postInit() {
	}

	@Override
	public boolean launchConfigurationAdded(ILaunchConfiguration configuration) {
		try {
			// A configuration of a non-public type is not added, yet the method still returns
			// true.
			if (configuration.getType().isPublic()) {
				manager.addLaunchConfiguration(new LegacyLaunchConfigurationDescriptor(this, configuration));										
			}
		} catch (CoreException e) {
			// A failure reading the type is logged and swallowed, and true is still returned.
			Activator.log(e);
		}
		
		return true;
	}

	@Override
	public boolean launchConfigurationChanged(ILaunchConfiguration configuration) {
		// nothing to do
		return false;
	}

	@Override
	public boolean launchConfigurationRemoved(ILaunchConfiguration configuration) {
		// Lookup is by name, so a descriptor of the same name owned by another provider fails the
		// identity check and stays.
		ILaunchConfigurationDescriptor descriptor = manager.getLaunchConfiguration(configuration.getName());
		if (descriptor != null && descriptor.getProvider() == this) {
			manager.removeLaunchConfiguration(descriptor);
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public boolean providesFor(ILaunchConfigurationDescriptor descriptor) {
		// can provide to any descriptor
		return true;
	}

}
