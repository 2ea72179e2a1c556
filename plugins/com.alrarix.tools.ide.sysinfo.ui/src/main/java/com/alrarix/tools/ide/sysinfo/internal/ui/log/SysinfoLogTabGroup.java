/*
 * Fills the launch configuration dialog with the logger's main tab followed by the platform's
 * common tab.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.log;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tabs of the System Information Logger launch configuration.
 */
public class SysinfoLogTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Dialog and mode are unused, so every mode gets these tabs.
		setTabs(new ILaunchConfigurationTab[] { new SysinfoLogMainTab(), new CommonTab() });
	}
}
