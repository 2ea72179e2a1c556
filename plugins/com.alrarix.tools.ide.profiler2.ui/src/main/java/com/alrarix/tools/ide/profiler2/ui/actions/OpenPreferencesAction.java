/*
 * Opens the workbench preference dialog on the page whose id was given, showing only that page and
 * parented on the shell passed to the constructor.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class opens the preference dialog
 *
 */
public class OpenPreferencesAction extends Action {

    private Shell shell;
    private String id;

    public OpenPreferencesAction(Shell shell, String id) {
        setText("Preferences...");
        this.id = id;
        this.shell = shell;
    }

    public void run() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, id, new String[] { id }, null);
        dialog.open();
    }
}
