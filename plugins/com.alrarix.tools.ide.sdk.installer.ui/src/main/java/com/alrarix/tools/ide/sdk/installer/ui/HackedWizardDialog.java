package com.alrarix.tools.ide.sdk.installer.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog whose pages may relabel, show and hide its buttons.
 */
public class HackedWizardDialog extends WizardDialog {

	public HackedWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}

	/**
	 * Lays the button bar out again after a button's label or visibility changed.
	 */
	public void refreshButtonBar() {
		Control buttonBar = getButtonBar();
		if (buttonBar instanceof Composite && !buttonBar.isDisposed()) {
			((Composite) buttonBar).layout(true, true);
		}
	}
}
