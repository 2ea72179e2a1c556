package com.alrarix.tools.ide.debug.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.debug.core.ILaunchMode;

/**
 * Listener for the toolbar launch manager 
 */
public interface LaunchToolBarManagerListener {

	/**
	 * A new launch configuration(s) has been added
	 */
	void launchConfigurationsAdded(ILaunchConfigurationDescriptor descriptor);

	/**
	 * A launch configuration(s) has been removed
	 */
	void launchConfigurationsRemoved(ILaunchConfigurationDescriptor descriptor);

	/**
	 * A new launch target has been added
	 */
	void launchTargetAdded(ITargetConnection target);
	
	/**
	 * A launch target has changed
	 */
	void launchTargetChanged(ITargetConnection connection);

	/**
	 * A launch target has been removed
	 */
	void launchTargetRemoved(ITargetConnection target);
	
	/**
	 * The launch mode has been changed
	 */
	void modeSelectionChanged(ILaunchMode launchMode);

	/**
	 * The active configuration has changed
	 */
	void activeLaunchConfigurationChanged();

	/**
	 * The launch configuration has changed
	 */
	void configSelectionChanged(ILaunchConfigurationDescriptor launchConfig);

	/**
	 * The active target has changed
	 */
	void targetSelectionChanged(ITargetConnection launchTargetConnection);

}
