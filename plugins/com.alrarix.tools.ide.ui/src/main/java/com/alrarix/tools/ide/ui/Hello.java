/*
 * Action that shows a thank-you message in a blocking information dialog.
 */
package com.alrarix.tools.ide.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class Hello extends Action {
    @Override
    public void run() {

		// Repeated separators put blank lines between the message's parts.
		String ls = System.getProperty( "line.separator" );


		// A parentless shell exists only to own the dialog; finally disposes it even if opening
		// the dialog throws.
		Shell shell = new Shell();
		try {
		MessageDialog.openInformation( shell, "Thanks!",
			"Thanks from the QNX IDE Team!"+ls + ls + ls +
			"find com.alrarix.tools.* -name '*,v' | xargs rlog | grep \"author:\" | sed -e\"s/.*author: //\" -e\"s/;.*$//\" | sort -u | xargs -i grep \"{}:\" /etc/passwd | cut \"-d:\" -f5 | cut \"-d \" -f1 | sort" + ls + ls +
			"Anna Ben Carla Dan Eva Felix Gina Hugo Ida Jon Kai Lena Max Nora Otto Pia Rob Sara Tom" + ls + ls + ls +
			"and all the other talented people that made this happen!!!");
		} finally {
			shell.dispose();
		}
    }

    /**
     * Ignores the action argument and shows the same dialog as run().
     */
    public void run(IAction action) {
        run();
    }
}
