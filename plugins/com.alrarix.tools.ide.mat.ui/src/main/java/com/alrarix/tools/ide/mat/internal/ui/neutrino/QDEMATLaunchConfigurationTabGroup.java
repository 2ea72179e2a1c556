/*
 * Defines the launch dialog for this configuration type: a main tab, the common tab and the
 * memory-analysis tab, plus a default platform attribute.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.qde.internal.ui.launch.QNXMainTab;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class QDEMATLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
	 *      java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {

		// The array order is the order of the tabs in the dialog; the false argument is passed to
		// the main tab as it stands.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new QNXMainTab(false), new CommonTab(), new QDEMATLaunchTab() };
		setTabs(tabs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Set before super.setDefaults, which lets each tab write its own defaults, so a tab
		// writing this key would override this value.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM", "qnx");
		super.setDefaults(configuration);
	}
}
