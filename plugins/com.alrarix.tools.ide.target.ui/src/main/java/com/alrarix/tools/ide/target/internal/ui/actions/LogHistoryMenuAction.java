/*
 * Launch history menu for the log launch group, whose identifier also appears in LogToolbarAction
 * and OpenLogConfigurations.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;

public class LogHistoryMenuAction extends AbstractLaunchHistoryAction {
    
    public LogHistoryMenuAction() {
     super("com.alrarix.tools.ide.target.ui.launchGroup.log"); //$NON-NLS-1$
    }
}
