/*
 * Context-menu launch action whose launches run in the "log" launch mode.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import org.eclipse.debug.ui.actions.ContextualLaunchAction;

public class LogContextualLaunchAction extends ContextualLaunchAction {
    
    public LogContextualLaunchAction() {
     super("log"); //$NON-NLS-1$
    }
}
