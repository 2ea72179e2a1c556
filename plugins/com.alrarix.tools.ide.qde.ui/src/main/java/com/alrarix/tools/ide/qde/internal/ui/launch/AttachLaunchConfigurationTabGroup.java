/*
 * Supplies the tabs and starting attributes for an attach-style launch dialog: a main tab, a
 * debugger tab built in attach mode, source lookup, common and tools tabs.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class AttachLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tables = new ILaunchConfigurationTab[] {
				new QNXMainTab(),
				new QNXDebuggerTab(true), // attach
				new SourceLookupTab(),
				new CommonTab(),
				new QDEToolsTab()
		};
		setTabs(tables);
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Set before super.setDefaults, which hands the working copy to each tab's setDefaults, so
		// a tab could still overwrite this platform value.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		super.setDefaults(configuration);
	}	
}
