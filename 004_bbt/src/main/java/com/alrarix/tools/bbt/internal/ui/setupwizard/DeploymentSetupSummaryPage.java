/*
 * Last page of the wizard; it summarises the setup and offers links to the signing and target
 * configuration UIs. updatePage fills the registration text, the export location and the list of
 * enabled devices from the shared model. It runs when the page is created and again on each page
 * change, because earlier pages can change the model. canFlipToNextPage returns false, so there is
 * no page after this one.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.util.List;

import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Wizard page summarising settings. 
 */
public class DeploymentSetupSummaryPage extends AbstractDeploymentSetupPage {

	public static final String NAME = "Summary"; //$NON-NLS-1$

	private Label targetsLabel, targetDescriptionLabel;
	private Link registerLink; // "registration instructions"
	private Label signingExportLabel;
	
	/**
	 * Kept in a field so that updatePage can remove and re-add this same listener instance.
	 */
	private final SelectionListener registerLinkListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			launchInBrowser("http://us.garrobex.com/developers/appworld/distribution.jsp"); //$NON-NLS-1$
		}			
	};
	
	protected DeploymentSetupSummaryPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupSummaryPage_summary,  model);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.DeploymentSetupSummaryPage_setupComplete);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);
		
		registerLink = new Link(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		registerLink.setLayoutData(gd);
		
		signingExportLabel = new Label(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		signingExportLabel.setLayoutData(gd);
		
		targetDescriptionLabel = new Label(composite, SWT.WRAP);
		targetDescriptionLabel.setText(Messages.DeploymentSetupSummaryPage_deviceListDescription);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		targetDescriptionLabel.setLayoutData(gd);

		targetsLabel = new Label(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		// Subtracting the indent keeps indented rows ending at the same right edge as the others:
		// 575 - 20 = 555.
		gd.widthHint = 575 - gd.horizontalIndent;
		targetsLabel.setLayoutData(gd);
		
		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.DeploymentSetupSummaryPage_reRunInstructions);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.DeploymentSetupSummaryPage_advancedOptions);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);
		
		Link link = new Link(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		link.setLayoutData(gd);
		
		link = new Link(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		gd.widthHint = 575 - gd.horizontalIndent;
		link.setLayoutData(gd);
		link.setText(Messages.DeploymentSetupSummaryPage_signingPreferencePageLink);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Looks up the UI provider for the model's SDK and opens its signing configuration
				// UI in this page's shell.
				ISDKUIProviderRegistry.INSTANCE.getProvider(model.getSDK()).openSigningConfigurationUI(getShell());
			}
		});
		
		link = new Link(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		gd.widthHint = 575 - gd.horizontalIndent;
		link.setLayoutData(gd);
		link.setText(Messages.DeploymentSetupSummaryPage_targetConfigurationPreferencePageLink);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ISDKUIProviderRegistry.INSTANCE.getProvider(model.getSDK()).openTargetConfigurationUI(getShell(), true);
			}
		});
		
		updatePage();
	}
	
	/**
	 * The page is refreshed whenever the wizard changes page, so it reflects choices made on
	 * earlier pages.
	 */
	@Override
	protected void pageChanged(PageChangedEvent event) {
		super.pageChanged(event);
		updatePage();
	}
	
	private void updatePage() {
		// Corporate developers and those who chose to register later get text without the browser
		// listener. Other users get the listener, which is removed first, so repeated visits leave
		// only one copy attached.
		if(DeveloperType.CORPORATE_DEVELOPER.equals(model.getDeveloperType())) {
			registerLink.setText(Messages.DeploymentSetupSummaryPage_corporateDevDoesntNeedToRegister);
			registerLink.removeSelectionListener(registerLinkListener);
		} else if(SigningRegistrationType.USING_SIM_REGISTER_LATER.equals(model.getSelectedSigningRegistration())) {
			registerLink.setText(Messages.DeploymentSetupSummaryPage_simOnlyNoRegister);
			registerLink.removeSelectionListener(registerLinkListener);
		} else {
			registerLink.setText(Messages.DeploymentSetupSummaryPage_signingRegistrationComplete);
			registerLink.removeSelectionListener(registerLinkListener);
			registerLink.addSelectionListener(registerLinkListener);
		}
		
		// This is the same NOT_REGISTERED record that the signing registration page fills; the
		// export line is shown only when it has a non-empty export path.
		RegisterSigningRegistrationDetails details = (RegisterSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
		if(details != null && details.getExportPath() != null && details.getExportPath().length() > 0) {
			signingExportLabel.setText(NLS.bind(Messages.DeploymentSetupSummaryPage_exportLocation, details.getExportPath()));
			setControlVisibility(signingExportLabel, true);
		} else {
			setControlVisibility(signingExportLabel, false);
		}
		
		// One display name per line; for example, two enabled devices give "A\nB\n". With no
		// enabled devices, both the heading and the list are hidden.
		List<DeviceDetails> enabledDevices = model.getEnabledDevices();
		if(!enabledDevices.isEmpty()) {
			StringBuilder labelString = new StringBuilder();
			for (DeviceDetails device : enabledDevices) {
				labelString.append(device.getType().getDisplayName());
				labelString.append('\n');
			}
			targetsLabel.setText(labelString.toString());
			
			setControlVisibility(targetDescriptionLabel, true);
			setControlVisibility(targetsLabel, true);
		} else {
			setControlVisibility(targetDescriptionLabel, false);
			setControlVisibility(targetsLabel, false);
		}
		
		// Layout is recomputed because the visibility of controls may have changed above.
		composite.layout();
	}
	
	public boolean canFlipToNextPage() {
		return false;
	}

}
