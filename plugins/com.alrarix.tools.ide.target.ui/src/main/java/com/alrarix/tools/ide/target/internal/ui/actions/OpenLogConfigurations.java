/*
 * Menu action that opens the launch configurations dialog for the log launch group.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;

public class OpenLogConfigurations extends OpenLaunchDialogAction {
    
    public OpenLogConfigurations() {
     super("com.alrarix.tools.ide.target.ui.launchGroup.log"); //$NON-NLS-1$
    }
}
