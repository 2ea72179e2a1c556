/*
 * Toolbar delegate that stops the plugin's shared TFTP server. init keeps the view's shell, and
 * any exception from stop is caught and shown in an error dialog with its message.
 */
package com.alrarix.tools.ide.tftp.internal.ui.actions;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class TftpStopServerAction extends ActionDelegate implements IViewActionDelegate{
	
	/**
	 * The shell to show error dialogs in
	 */
	private Shell fShell;

	public void run(IAction action) {			
		try {
			TftpPlugin.getDefault().getServer().stop();
		} catch (Exception e2) {
			{
                MessageDialog.openError(fShell,"Server Stopping Error",e2.getMessage());			    
			}
		}
	}

	public void init(IViewPart view) {
        fShell=view.getSite().getShell();
	}
}
