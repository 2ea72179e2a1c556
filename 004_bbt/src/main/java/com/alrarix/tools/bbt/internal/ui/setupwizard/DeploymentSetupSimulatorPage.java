/*
 * Simulator version of the device page. It builds the inherited controls, adds a checkbox that
 * hides the password input and re-runs validation, then builds the device area. The checkbox
 * starts selected when the stored device password is empty.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.ui.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DeploymentSetupSimulatorPage extends AbstractDevicePage {

	public static final String NAME = "Simulator"; //$NON-NLS-1$
	
	protected DeploymentSetupSimulatorPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupSimulatorPage_title, TargetType.SIMULATOR, model);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		createVerticalFillSpacer(composite);
		
		final Button noPassButton = new Button(composite, SWT.CHECK);
		noPassButton.setText(Messages.DeploymentSetupSimulatorPage_noPasswordSet);
		noPassButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		noPassButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A checked box means the simulator has no password, so the password input is
				// hidden.
				setPasswordVisible(!noPassButton.getSelection());
				update();
			}
		});
		
		createDeviceArea(composite);

		// A null or empty stored password starts the page in no-password mode; Test Connection is
		// then enabled only once the hostname is not blank.
		if (deviceDetails.getPassword() == null || deviceDetails.getPassword().length() == 0) {
			noPassButton.setSelection(true);
			setPasswordVisible(false);
			testConnectionButton.setEnabled(hostnameText.getText().trim().length() > 0);			
		}
	}

	@Override
	protected Image getDeviceImage() {
		// A new SWT Image is created on each call, and it holds native resources until it is
		// disposed.
		return Activator.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", "$nl$/icons/full/device_simulator.png").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getDeviceDescription() {
		// Platform.getOS values pick the per-OS text; any other OS gets the generic description.
		if("win32".equals(Platform.getOS())) return Messages.DeploymentSetupSimulatorPage_detailedDescriptionSimWindows; //$NON-NLS-1$
		if("macosx".equals(Platform.getOS())) return Messages.DeploymentSetupSimulatorPage_detailedDescriptionSimOSX; //$NON-NLS-1$
		if("linux".equals(Platform.getOS())) return Messages.DeploymentSetupSimulatorPage_detailedDescriptionSimLinux; //$NON-NLS-1$
		return Messages.DeploymentSetupSimulatorPage_detailedDescriptionNoOS0;
	}

}
