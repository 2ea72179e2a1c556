/*
 * Supplies the full tab set for launching a program: main, arguments, environment, upload
 * parameters, a non-attach debugger, source lookup, common and tools tabs.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.ui.launch.QnxEnvironmentTab;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class LaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup implements ILaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new QNXMainTab(128),
				new QdeArgumentsTab(),
				new QnxEnvironmentTab(),
				new QDEUploadParmsTab(),
				new QNXDebuggerTab(false), // No attach
				new SourceLookupTab(),
				new CommonTab(),
				new QDEToolsTab()
		};
		setTabs(tabs);
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		
		super.setDefaults(configuration);

		// Unlike the other tab groups, the platform is written after super.setDefaults has run
		// each tab's defaults, so no tab can overwrite it.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
	}
	
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Only delegates to the superclass, which passes the configuration to each tab's
		// initializeFrom.
		super.initializeFrom(configuration);
	}
}
