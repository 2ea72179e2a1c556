/*
 * Runs a subclass-supplied wizard in a modal dialog parented to the given shell and records how it
 * closed; getReturnCode reports zero until run has completed.
 */
package com.alrarix.tools.ide.target.qconn.ui.actions;

import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractNewTargetAction extends Action {

	private int fReturnCode;
	private static final int TARGET_WIZARD_WIDTH = 500;
	private static final int TARGET_WIZARD_HEIGHT = 500;
	protected Shell shell;
	
	public AbstractNewTargetAction(Shell shell, String text) {
		super(text);
		this.shell = shell;
	}
	
	public void run() {
		AbstractNewTargetWizard wizard = getWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		// Blocking makes open return only once the dialog closes, so the code read next is final.
		dialog.setBlockOnOpen(true);
		dialog.open();
		fReturnCode = dialog.getReturnCode();
	}
	
	public int getReturnCode() {
		return fReturnCode;
	}
	
	public abstract AbstractNewTargetWizard getWizard();
}
