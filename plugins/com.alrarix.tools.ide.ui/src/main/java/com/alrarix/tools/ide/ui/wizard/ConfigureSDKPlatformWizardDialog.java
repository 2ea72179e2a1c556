/*
 * Wizard dialog preset with a new SDK platform configuration wizard and the help button turned
 * off.
 */
package com.alrarix.tools.ide.ui.wizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ConfigureSDKPlatformWizardDialog extends WizardDialog {

	public ConfigureSDKPlatformWizardDialog(Shell parentShell) {

		super(parentShell, new ConfigureSDKPlatformWizard());
		setHelpAvailable(false);

	}

}
