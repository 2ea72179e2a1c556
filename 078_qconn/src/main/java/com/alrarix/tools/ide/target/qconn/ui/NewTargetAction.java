/*
 * Shows the new target connection wizard in a blocking 500 by 500 dialog and keeps its return
 * code. run does all the work on the given shell, and getReturnCode is meant to be read after run
 * returns; if run was never called, it returns 0, which equals OK.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.qconn.internal.ui.NewTargetConnectionWizard;
import com.alrarix.tools.ide.target.qconn.internal.ui.TargetQconnUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewTargetAction extends Action {

	public static final int OK = 0;
	public static final int CANCEL = 1;
	
	int fReturnCode;
	
	private final static int TARGET_WIZARD_WIDTH = 500;
	private final static int TARGET_WIZARD_HEIGHT = 500;
 
	
	Shell shell = null;
	
	public NewTargetAction() {
	}
	
	public NewTargetAction(Shell shell) {
		this.shell = shell;
	}
	
	public NewTargetAction(Shell shell, String str) {
		super(str);
		this.shell = shell;
	}
	
	@Override
	public void run() {
		NewTargetConnectionWizard w = new NewTargetConnectionWizard();
		w.init(TargetQconnUIPlugin.getDefault().getWorkbench(), null);
		WizardDialog wd = new WizardDialog(shell, w);
		wd.create();
		wd.getShell().setSize(TARGET_WIZARD_WIDTH, TARGET_WIZARD_HEIGHT);
		// Makes open() wait until the dialog closes, so the code read next is final.
		wd.setBlockOnOpen(true);
		wd.open();
		fReturnCode = wd.getReturnCode();
	}
	
	public int getReturnCode() {
		return fReturnCode;
	}
}
