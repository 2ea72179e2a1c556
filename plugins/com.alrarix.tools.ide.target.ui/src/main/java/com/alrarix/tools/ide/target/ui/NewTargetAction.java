/*
 * Opens the new-target wizard, found in the workbench new-wizard registry by its id, in a blocking
 * 500 by 500 dialog. It records the dialog's return code, which callers read through getReturnCode
 * after run returns.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Action to create a new target.
 * 
 */
public class NewTargetAction extends Action {
	/**
	 * Match the JFace Window return codes, so getReturnCode can be compared against them.
	 */
	public static final int OK=0;
	public static final int CANCEL=1;
	
	int fReturnCode;
	private static final int TARGET_WIZARD_WIDTH = 500;
	private static final int TARGET_WIZARD_HEIGHT = 500;
	Shell shell=null;
	public NewTargetAction() {super();}
	public NewTargetAction(Shell shell){ this.shell=shell;}
	public NewTargetAction(Shell shell,String name){super(name);this.shell=shell;}
	public void run() {
		// The new target wizard is the one registered under this new-wizard id.
		IWorkbenchWizard w;
		try {
			w = TargetUIPlugin.getDefault().getWorkbench().getNewWizardRegistry().findWizard("com.alrarix.tools.ide.target.ui.wizard.NewTarget").createWizard(); //$NON-NLS-1$
		} catch (CoreException e) {
			// On creation failure the error is logged and fReturnCode keeps its previous value,
			// which starts at 0.
			TargetUIPlugin.log(e);
			return;
		}
		// Initialised with a null selection.
		w.init(TargetUIPlugin.getDefault().getWorkbench(), null);
		WizardDialog wd = new WizardDialog(shell, w);
		wd.create();
		wd.getShell().setSize(TARGET_WIZARD_WIDTH, TARGET_WIZARD_HEIGHT);
		// Blocking means open returns only after the dialog closes, so the return code read next
		// is final.
		wd.setBlockOnOpen(true);
		wd.open();
		fReturnCode=wd.getReturnCode();
	 }
	public int getReturnCode() {
		return fReturnCode;
	}

}
