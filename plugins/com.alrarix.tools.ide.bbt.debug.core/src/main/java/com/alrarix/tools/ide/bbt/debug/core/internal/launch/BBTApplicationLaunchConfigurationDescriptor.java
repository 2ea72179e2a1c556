/*
 * Launch toolbar descriptor for device application launch configurations; beyond the inherited
 * project lookup, it only decides which target connections it accepts.
 */
package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationsProvider;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The launch toolbar's descriptor of a device application launch configuration: it runs on the
 * device targets.
 */
public class BBTApplicationLaunchConfigurationDescriptor extends BBTLaunchConfigurationDescriptor {

	public BBTApplicationLaunchConfigurationDescriptor(ILaunchConfigurationsProvider provider, ILaunchConfiguration configuration) {
		super(provider, configuration);
	}

	/**
	 * Accepts a connection only when its target configuration is a BBTTargetConfiguration,
	 * subclasses included; every other kind of target is refused.
	 */
	public boolean supportsTarget(ITargetConnection connection) {
		return connection.getTargetConfiguration() instanceof BBTTargetConfiguration;
	}
}
