/*
 * Toolbar delegate that starts the plugin's shared TFTP server. init keeps the view's shell so
 * that a SocketException from start is shown in an error dialog with its message instead of
 * propagating.
 */
package com.alrarix.tools.ide.tftp.internal.ui.actions;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.net.SocketException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class TftpStartServerAction extends ActionDelegate implements IViewActionDelegate{
	
	/**
	 * The shell to show error dialogs in
	 */
	private Shell fShell;

	public void run(IAction action) {			
		try {
			TftpPlugin.getDefault().getServer().start();
		} catch (SocketException e) {			
	        MessageDialog.openError(fShell,"Server Starting Error",e.getMessage());
		}
	}

	public void init(IViewPart view) {
        fShell=view.getSite().getShell();		
	}
}
