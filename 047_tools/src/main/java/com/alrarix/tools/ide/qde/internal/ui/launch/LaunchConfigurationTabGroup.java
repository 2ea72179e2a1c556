/*
 * Builds the eight tabs of the regular launch dialog, from main settings through arguments,
 * environment, upload parameters, debugger, source lookup and common options to tools. Each new
 * configuration gets the same platform attribute as in the attach group, followed by each tab's
 * defaults through the superclass.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.cdt.launch.ui.CEnvironmentTab;
import org.eclipse.cdt.launch.ui.CSourceLookupTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;

/**
 * Tab group for the Launch configuration UI.
 *  
 */
public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
	implements ILaunchConfigurationTabGroup {
	
	public LaunchConfigurationTabGroup(){
		super();
	}    
	
	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Differs from the attach group by adding the arguments, environment and upload tabs and
		// by passing false to the debugger tab.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new QNXMainTab(false),                      
				new QdeArgumentsTab(),
				new CEnvironmentTab(),
				new QDEUploadParmsTab(),					
				new CDebuggerTab(false),  
				new CSourceLookupTab(),  
				new CommonTab(),
				new QDEToolsTab(),                       
		};
		setTabs(tabs);
	}
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Written first; super.setDefaults then runs each tab's setDefaults, and any tab setting
		// this key would replace the value.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		super.setDefaults(configuration);
	}
}
