/*
 * Toolbar launch action for the log launch group, sharing its identifier with the history menu and
 * configurations dialog actions; LogToolbarDropdownAction wraps it.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

public class LogToolbarAction extends AbstractLaunchToolbarAction {

    public LogToolbarAction() {
        super("com.alrarix.tools.ide.target.ui.launchGroup.log"); //$NON-NLS-1$
    }

    // Overridden so these superclass methods are accessible within this package.
    
    protected void fillMenu(Menu menu) {
        // Called by LogToolbarDropdownAction each time it builds a fresh dropdown menu.
        super.fillMenu(menu);
    }
    protected IAction getAction() {
        return super.getAction();
    }

}
