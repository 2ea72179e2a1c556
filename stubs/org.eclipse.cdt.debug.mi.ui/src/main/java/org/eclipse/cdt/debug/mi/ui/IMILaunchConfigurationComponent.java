/*
 * Stand-in for CDT's IMILaunchConfigurationComponent (CDT is not served): a part of a gdb launch tab.
 */
package org.eclipse.cdt.debug.mi.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IMILaunchConfigurationComponent {
	void createControl(Composite parent);

	Control getControl();

	void initializeFrom(ILaunchConfiguration configuration);

	void performApply(ILaunchConfigurationWorkingCopy configuration);

	void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	void dispose();
}
