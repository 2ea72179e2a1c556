/*
 * Supplies the launch dialog's tabs for attaching a debugger to QNX applications, and seeds new
 * configurations with attach-mode defaults. The dialog calls createTabs to get the tabs, and
 * setDefaults writes three CDT launch attributes before the superclass hands defaults to each tab.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.ui.launch.QnxEnvironmentTab;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 *	The tab group for attaching to QNX applications on profile
 */
public class AttachOnProfileLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	/**
	 * Constructor for AttachOnProfileLaunchConfigurationTabGroup.
	 */
	public AttachOnProfileLaunchConfigurationTabGroup() {
		super();
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The mode argument is ignored, so every launch mode gets the same five tabs in this
		// display order.
		ILaunchConfigurationTab [] tabs = new ILaunchConfigurationTab[] {
                new QNXMainTab( false ),
				new QnxEnvironmentTab(),
                new SourceLookupTab(),
				new CommonTab(),
				new QDEToolsTab()
            };  
		setTabs(tabs);
	}

	@Override
	public void setDefaults( ILaunchConfigurationWorkingCopy configuration ){
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx" ); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach" ); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger" ); //$NON-NLS-1$ //$NON-NLS-2$
		// The superclass passes defaults to each tab after the three attributes are written, so a
		// tab that sets the same key overrides the value set here.
		super.setDefaults(configuration);
	}

}
