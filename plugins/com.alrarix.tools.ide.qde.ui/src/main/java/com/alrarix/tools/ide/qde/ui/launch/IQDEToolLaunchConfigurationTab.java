package com.alrarix.tools.ide.qde.ui.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A launch configuration tab contributed by a tool to the Tools tab through the
 * <code>com.alrarix.tools.ide.qde.ui.qdeLauncherToolTab</code> extension point.
 */
public interface IQDEToolLaunchConfigurationTab extends ILaunchConfigurationTab {

	/**
	 * Called once after the tab is created, with the name and icon of its tool.
	 */
	void init(String name, ImageDescriptor icon);

	/**
	 * Called when the tool is removed from the launch configuration, so the tab can take its
	 * settings out of the configuration.
	 */
	void tabRemoved(ILaunchConfigurationWorkingCopy configuration);
}
