package com.alrarix.tools.ide.qde.internal.ui.launch;

import java.util.ArrayList;

import org.eclipse.cdt.launch.ui.CSourceLookupTab;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The group of tabs for a serial launch configuration
 */
public class SerialLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * Constructs the tabs in this tab group
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The tabs appear in the dialog in the order they are added here.
		ArrayList tabs = new ArrayList(5);
		tabs.add( new QNXSerialMainTab() );
		tabs.add( new QdeArgumentsTab(false) );   // no target, so no working directory browse button
		tabs.add( new QDEUploadParmsTab(false) );
		tabs.add( new CSourceLookupTab() );
		tabs.add( new CommonTab() );
		
		// setTabs takes an array, so the list is copied into one.
		ILaunchConfigurationTab[] tabArray = (ILaunchConfigurationTab[])tabs.toArray(new ILaunchConfigurationTab[tabs.size()]);
		setTabs(tabArray);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Set before super.setDefaults, which runs each tab's setDefaults. A tab writing the same
		// attribute would override this value.
		configuration.setAttribute("org.eclipse.cdt.launch.PLATFFORM","qnx");
		super.setDefaults(configuration);
	}
}
