/*
 * Action labelled Preferences... that opens the workbench preference dialog filtered to one page,
 * whose id is the name given to the constructor.
 */
package com.alrarix.tools.ide.mudflap.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenPreferencesAction extends Action {
	 private Shell shell;
	 private String id;
	 
	 public OpenPreferencesAction(Shell shell,String name) {
		  setText("Preferences...");
		  this.shell = shell;
		  this.id = name;
	 }
	 
	 public void run() {
		  PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, id,new String[]{id}, null);
		  dialog.open();
	 }
}
