/*
 * Builds the launch dialog tabs for attaching a debugger: five tabs, with no arguments,
 * environment or upload tabs. The debugger tab is built with true, where the regular launch group
 * passes false. setDefaults writes the platform attribute before the tabs apply their own
 * defaults.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.cdt.launch.ui.CDebuggerTab;
import org.eclipse.cdt.launch.ui.CSourceLookupTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tab group for the Launch configuration UI.
 *  
 */
public class AttachLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	public AttachLaunchConfigurationTabGroup(){
		super();
	}    

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Array order is the order in which the tabs appear in the dialog.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new QNXMainTab(false),                            
				new CDebuggerTab(true),  
				new CSourceLookupTab(),  
				new CommonTab(),
				new QDEToolsTab(),
						  };
		setTabs(tabs);
	}
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Set before super.setDefaults, which passes the working copy to each tab, so a tab that
		// sets the same key would overwrite it.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		super.setDefaults(configuration);
	}
}
