/*
 * Supplies the tabs for a core-file launch: a core main tab, the GDB core-file debugger tab,
 * source lookup and common tabs, with the platform attribute preset.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import org.eclipse.cdt.dsf.gdb.internal.ui.launching.CoreFileDebuggerTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class QDECoreLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tables = new ILaunchConfigurationTab[] {
				new QNXCoreMainTab(),
				new CoreFileDebuggerTab(),
				new SourceLookupTab(),
				new CommonTab()
		};
		setTabs(tables);
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Written before super.setDefaults, so the tabs' own defaults run afterwards and could
		// replace it.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		super.setDefaults(configuration);
	}	
}
