/*
 * Opens a modal wizard for creating a target connection and records how it was closed. run
 * initializes the wizard, shows it in a fixed-size dialog that blocks until dismissed, then stores
 * the dialog's return code for getReturnCode.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.qconn.internal.ui.NewTargetConnectionWizard;
import com.alrarix.tools.ide.target.qconn.internal.ui.TargetQconnUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewQconnTargetAction extends Action {

	/**
	 * These match JFace Window.OK and Window.CANCEL.
	 */
	public static final int OK = 0;
	public static final int CANCEL = 1;
	
	int fReturnCode;
	
	private final static int TARGET_WIZARD_WIDTH = 500;
	private final static int TARGET_WIZARD_HEIGHT = 500;
 
	
	Shell shell = null;
	
	public NewQconnTargetAction() {
	}
	
	public NewQconnTargetAction(Shell shell) {
		this.shell = shell;
	}
	
	public NewQconnTargetAction(Shell shell, String str) {
		super(str);
		this.shell = shell;
	}
	
	@Override
	public void run() {
		NewTargetConnectionWizard w = new NewTargetConnectionWizard();
		w.init(TargetQconnUIPlugin.getDefault().getWorkbench(), null);
		WizardDialog wd = new WizardDialog(shell, w);
		// create() must come before getShell(), which returns null until the dialog's shell
		// exists.
		wd.create();
		wd.getShell().setSize(TARGET_WIZARD_WIDTH, TARGET_WIZARD_HEIGHT);
		wd.setBlockOnOpen(true);
		wd.open();
		fReturnCode = wd.getReturnCode();
	}
	
	public int getReturnCode() {
		return fReturnCode;
	}
}
