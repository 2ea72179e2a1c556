/*
 * Supplies the tabs and default attributes for a launch that attaches on profile; in place of a
 * debugger tab it shows an environment tab.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.ui.launch.QnxEnvironmentTab;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class AttachOnProfileLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tables = new ILaunchConfigurationTab[] {
				new QNXMainTab(),
				new QnxEnvironmentTab(),
				new SourceLookupTab(),
				new CommonTab(),
				new QDEToolsTab()
		};
		setTabs(tables);
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		// With no debugger tab to choose them, start mode and debugger id are fixed here as
		// defaults; tabs run by super.setDefaults afterwards may still change them.
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach");
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger");
		super.setDefaults(configuration);
	}	
}
