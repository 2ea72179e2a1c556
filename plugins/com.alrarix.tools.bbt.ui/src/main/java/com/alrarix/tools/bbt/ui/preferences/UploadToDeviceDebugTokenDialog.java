/*
 * Shows a title-area dialog where the user checks the connected targets that should receive the
 * system debug token, using a checkbox target selection block for the given SDK. OK starts
 * disabled. Every event from the block re-runs validation, which enables OK only while at least
 * one target is checked. The checked list is then copied into the field that getTargets returns to
 * the caller.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.targets.TargetSelectionBlock;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to prompt to upload the system debug token to connected BlackBerry
 * targets.
 */
public class UploadToDeviceDebugTokenDialog extends TitleAreaDialog {

	/**
	 * Created in createDialogArea, so it is null until the dialog's contents are built.
	 */
	private TargetSelectionBlock devicesBlock;
	private IBlackBerryTabletSDKDescriptor sdk;
	/**
	 * Starts empty and is replaced only when validation sees a non-empty selection.
	 */
	private List<ITarget> targets;

	/**
	 * Creates an upload to device debug token dialog
	 * 
	 * @param shell
	 *            the shell
	 * @param sdk
	 *            the BlackBerry Tablet SDK
	 */
	public UploadToDeviceDebugTokenDialog(Shell shell, IBlackBerryTabletSDKDescriptor sdk) {
		super(shell);
		this.sdk = sdk;
		this.targets = new ArrayList<ITarget>();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Nothing is checked when the dialog opens, so OK stays disabled until the first
		// validation finds a target.
		Button button = getButton(IDialogConstants.OK_ID);
		button.setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.UploadToDeviceDebugTokenDialog_uploadDebugTokenToDevices);
		setMessage(Messages.UploadToDeviceDebugTokenDialog_specifyDevices);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.devicesBlock = new TargetSelectionBlock(TargetSelectionBlock.Mode.CHECKBOX, sdk, true);
		this.devicesBlock.fillComposite(composite);
		// Any selection change in the block re-checks the fields, which keeps the OK button and
		// error message current.
		this.devicesBlock.addListener(new Listener() {
			public void handleEvent(Event event) {
				validateFields();
			}
		});

		return composite;
	}

	private void validateFields() {
		String errorMessage = null;
		Button okButton = getButton(IDialogConstants.OK_ID);

		// An empty selection sets the error and disables OK but leaves the stored targets
		// unchanged.
		if (this.devicesBlock.getTargets().isEmpty())
			errorMessage = Messages.UploadToDeviceDebugTokenDialog_atLeastOneDevice;
		else
			targets = this.devicesBlock.getTargets();

		okButton.setEnabled(errorMessage == null);
		setErrorMessage(errorMessage);
	}

	/**
	 * Returns the devices on which to upload the system debug token
	 * 
	 * @return collection of target devices
	 */
	public List<ITarget> getTargets() {
		return targets;
	}
}
