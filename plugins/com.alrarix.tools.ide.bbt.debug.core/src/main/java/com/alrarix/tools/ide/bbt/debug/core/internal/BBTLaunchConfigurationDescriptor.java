package com.alrarix.tools.ide.bbt.debug.core.internal;

import com.alrarix.tools.ide.debug.core.AbstractLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationsProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The launch toolbar's descriptor of a device launch configuration; the project launched is the
 * one the C/C++ launch attribute names.
 */
public abstract class BBTLaunchConfigurationDescriptor extends AbstractLaunchConfigurationDescriptor {

	/** the C/C++ launch attribute holding the project name */
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	public BBTLaunchConfigurationDescriptor(ILaunchConfigurationsProvider provider, ILaunchConfiguration configuration) {
		super(provider, configuration);
	}

	/**
	 * @return the name of the project the configuration launches, or null
	 */
	public String getProjectName() {
		ILaunchConfiguration configuration = getLaunchConfiguration();
		try {
			return configuration == null ? null : configuration.getAttribute(ATTR_PROJECT_NAME, (String) null);
		} catch (CoreException e) {
			return null;
		}
	}
}
