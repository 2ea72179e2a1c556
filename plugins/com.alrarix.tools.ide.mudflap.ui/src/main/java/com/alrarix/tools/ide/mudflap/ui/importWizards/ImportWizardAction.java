/*
 * Opens the mudflap log import wizard in a dialog on the active workbench window's shell.
 */
package com.alrarix.tools.ide.mudflap.ui.importWizards;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the mudflap log import wizard.
 */
public class ImportWizardAction extends Action {

	public void run() {
		ImportWizard wizard = new ImportWizard();
		// init must run first because ImportWizard creates its two pages there, and addPages only
		// adds them.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}
}
