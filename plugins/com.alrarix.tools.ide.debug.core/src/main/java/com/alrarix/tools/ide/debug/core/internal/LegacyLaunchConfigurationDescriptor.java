/*
 * Describes a launch configuration made by the legacy provider, and accepts only target
 * connections whose configuration type id equals the local type id.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.debug.core.AbstractLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.debug.core.ILaunchConfiguration;

public class LegacyLaunchConfigurationDescriptor extends AbstractLaunchConfigurationDescriptor {

	public LegacyLaunchConfigurationDescriptor(LegacyLaunchConfigurationsProvider provider, ILaunchConfiguration configuration) {
		super(provider, configuration);
	}

	@Override
	public boolean supportsTarget(ITargetConnection connection) {
		// The type ids are compared as strings. A connection over the factory's local
		// configuration resolves its type through the registry by that same id.
		return connection.getTargetConfiguration().getType().getType().equals(LocalTargetConfigurationFactory.TYPE_ID);
	}
}
