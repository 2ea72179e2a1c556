package com.alrarix.tools.bbt.ui.setupwizard;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.DeploymentSetupWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SetupWizardDialog extends WizardDialog {

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public SetupWizardDialog(Shell parentShell) {
		// Uses the SDK the registry returns for null, null arguments.
		this(parentShell, IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null));
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param sdk
	 */
	public SetupWizardDialog(Shell parentShell, IBlackBerryTabletSDKDescriptor sdk) {
		this(parentShell, sdk, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param sdk
	 * @param autoOpened
	 *            The wizard was auto-opened as a result of an action (e.g.,
	 *            build), as opposed to a user manually opening the wizard
	 */
	public SetupWizardDialog(Shell parentShell, IBlackBerryTabletSDKDescriptor sdk, boolean autoOpened) {
		// The two shorter constructors pass autoOpened as false.
		super(parentShell, new DeploymentSetupWizard(sdk, autoOpened));
		setHelpAvailable(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TrayDialog#createDialogArea(org.eclipse.swt
	 * .widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		((DeploymentSetupWizard) getWizard()).createPageHeader(parent);
		// The header is created in the parent before the standard area, so it comes first in the
		// layout.
		return (Composite) super.createDialogArea(parent);
	}

	/**
	 * Finishes the wizard as if the Finish button had been pressed.
	 */
	public void finish() {
		// Exposes the protected finishPressed so callers can finish without the button.
		finishPressed();
	}
}
