package com.alrarix.tools.ide.debug.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.debug.core.ILaunchMode;

/**
 * An adapter for the launch listener
 */
public class LaunchToolBarManagerListenerAdapter implements LaunchToolBarManagerListener {

	/**
	 * Every method is empty, so subclasses override only the events they need. Any method added to
	 * the listener interface needs an empty body here too.
	 */
	@Override
	public void launchConfigurationsAdded(ILaunchConfigurationDescriptor descriptor) {
		// Empty Method
	}

	@Override
	public void launchConfigurationsRemoved(ILaunchConfigurationDescriptor descriptor) {
		// Empty Method
	}

	@Override
	public void launchTargetAdded(ITargetConnection target) {
		// Empty Method
	}
	
	@Override
	public void launchTargetChanged(ITargetConnection connection) {
		// Empty Method	
	}

	@Override
	public void launchTargetRemoved(ITargetConnection target) {
		// Empty Method
	}

	@Override
	public void modeSelectionChanged(ILaunchMode launchMode) {
		// Empty Method
	}

	@Override
	public void configSelectionChanged(ILaunchConfigurationDescriptor launchConfig) {
		// Empty Method
	}

	@Override
	public void targetSelectionChanged(ITargetConnection launchTargetConnection) {
		// Empty Method
	}

	@Override
	public void activeLaunchConfigurationChanged() {
		// Empty Method
	}
	
}
