/*
 * Action labelled Preferences... that opens the workbench preference dialog on the page whose id
 * is passed as name, with that page as the only one listed.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenPreferencesAction extends Action {
	
	private String id;
	private Shell shell;
	
	public OpenPreferencesAction(Shell shell, String name){
		this.setText("Preferences...");
		this.id = name;
		this.shell = shell;
	}
	
	public void run() {
		PreferenceDialog dialog = 
			PreferencesUtil.createPreferenceDialogOn(shell, id, new String[] {id}, null);								
		dialog.open();								 
	}
	
}
