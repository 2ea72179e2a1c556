package com.alrarix.tools.bbt.ui.setupwizard;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.DeploymentSetupWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper dialog for the SDK setup wizard.
 */
public class SetupWizardDialog extends WizardDialog {

	/**
	 * Creates an setup wizard dialog using the default SDK (i.e. the default SDK
	 * from the default provider)
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public SetupWizardDialog(Shell parentShell) {
		// Asks the SDK registry for its default SDK by passing null for both arguments.
		this(parentShell, IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null));
	}

	/**
	 * Creates an setup wizard dialog using the given SDK
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param sdk
	 *            the SDK
	 */
	public SetupWizardDialog(Shell parentShell, IBlackBerryTabletSDKDescriptor sdk) {
		super(parentShell, new DeploymentSetupWizard(sdk));
		// Hides the help button in the wizard dialog.
		setHelpAvailable(false);
	}
}
