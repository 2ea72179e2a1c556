/*
 * Shows a title-area dialog in which the user ticks devices in a checkbox-mode
 * TargetSelectionBlock. The OK button starts disabled, and each event from the block runs
 * validateFields, which enables OK only while at least one device is ticked. The last non-empty
 * selection is stored in targets, and callers read it through getTargets after the dialog closes.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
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
 * Dialog for selecting the devices to which to upload a new debug token once
 * created.
 * 
 */
public class UploadToDeviceDebugTokenDialog extends TitleAreaDialog {

	private IBlackBerryTabletSDKDescriptor sdk;
	private List<ITarget> targets;
	private TargetSelectionBlock devicesBlock;
	
	public UploadToDeviceDebugTokenDialog(Shell parentShell, IBlackBerryTabletSDKDescriptor sdk) {
		super(parentShell);
		this.sdk = sdk;
		// Starts as an empty list, so getTargets never returns null, even when the dialog is
		// cancelled before any device is ticked.
		targets = new ArrayList<ITarget>();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button button = getButton(IDialogConstants.OK_ID);
		// Nothing is ticked when the dialog opens, so OK stays off until the block's first event
		// reaches validateFields.
		button.setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle(Messages.UploadToDeviceDebugTokenDialog_uploadDebugTokenToDevices);
		setMessage(Messages.UploadToDeviceDebugTokenDialog_specifyDevices);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		devicesBlock = new TargetSelectionBlock(TargetSelectionBlock.Mode.CHECKBOX, sdk, true);
		devicesBlock.fillComposite(composite);
		devicesBlock.addListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				validateFields();
			}
		});
		
		return composite;
	}

	/*
	 * Enables the OK button only while at least one device is selected.
	 */
	private void validateFields() {
		String errorMessage = null;
		Button okButton = getButton(IDialogConstants.OK_ID);
		List<ITarget> selected = devicesBlock.getTargets();
		// When the selection becomes empty, targets keeps the previous non-empty list, but OK is
		// disabled so that list cannot be confirmed.
		if (selected.isEmpty()) {
			errorMessage = Messages.UploadToDeviceDebugTokenDialog_atLeastOneDevice;
		} else { 
			targets = devicesBlock.getTargets();		
		}
		okButton.setEnabled(errorMessage == null);
		// Passing null clears any earlier error message once a device is ticked again.
		setErrorMessage(errorMessage);
	}

	/**
	 * @return the targets
	 */
	public List<ITarget> getTargets() {
		return targets;
	}
	
}
