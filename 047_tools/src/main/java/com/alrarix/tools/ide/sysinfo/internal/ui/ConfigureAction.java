/*
 * Menu action, labelled by its creator, that opens ProcessView's column configuration dialog
 * through customizeWindow.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import org.eclipse.jface.action.Action;

final class ConfigureAction extends Action {
    final ProcessView processView;

    ConfigureAction(ProcessView processView, String string) {
        super(string);
        this.processView = processView;
    }

    /*
     * @see Action#run()
     */
    public void run(){
        processView.customizeWindow();
    }
}
