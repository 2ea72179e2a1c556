/*
 * Supplies the launch configuration dialog with the tabs for kernel event trace configurations: a
 * shared logging main tab followed by trace settings, filters and address translation tabs.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.ui.logging.CommonLoggingMainTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class KernelEventTraceLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

    /**
     * The mode is not read, so every launch mode gets the same four tabs.
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // The array order sets the tab order in the dialog: main, settings, filters, then address
        // translation.
        ILaunchConfigurationTab tabs[] = new ILaunchConfigurationTab[4];
        tabs[0] = new CommonLoggingMainTab();
        tabs[1] = new KernelTraceSettingsTab();
        tabs[2] = new KernelTraceFiltersTab();
        tabs[3] = new KernelTraceAddressTranslationTab();
        // The base class keeps this array and passes defaults, initialization, apply and dispose
        // calls on to each tab.
        setTabs(tabs);
    }
}
