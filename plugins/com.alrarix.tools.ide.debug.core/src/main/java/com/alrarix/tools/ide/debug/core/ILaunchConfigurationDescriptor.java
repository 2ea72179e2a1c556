package com.alrarix.tools.ide.debug.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchMode;

/**
 * A launch configuration as the launch tool bar shows it, with its active target and mode.
 */
public interface ILaunchConfigurationDescriptor {

	String getName();

	ILaunchConfiguration getLaunchConfiguration();

	boolean matches(ILaunchConfiguration configuration);

	/**
	 * Called when the descriptor becomes or stays the active one
	 */
	void setActive();

	ILaunchConfigurationsProvider getProvider();

	ITargetConnection getActiveLaunchTarget();

	void setActiveLaunchTarget(ITargetConnection target);

	ILaunchMode getActiveLaunchMode();

	boolean supportsTarget(ITargetConnection connection);
}
