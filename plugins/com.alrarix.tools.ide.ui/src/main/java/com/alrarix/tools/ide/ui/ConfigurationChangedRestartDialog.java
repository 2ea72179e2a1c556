/*
 * A Yes/No question dialog that asks whether to restart the IDE after a configuration change.
 */
package com.alrarix.tools.ide.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ConfigurationChangedRestartDialog extends MessageDialog {
	public ConfigurationChangedRestartDialog(Shell parent) {
        // The last argument, 0, makes Yes the default button, and open() returns the pressed
        // button's index, so 0 means Yes.
        super(parent, "Configuration Changed", null,
                "You will need to restart the IDE for the changes to take effect. Would you like to restart now?",
                QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
	}
}
