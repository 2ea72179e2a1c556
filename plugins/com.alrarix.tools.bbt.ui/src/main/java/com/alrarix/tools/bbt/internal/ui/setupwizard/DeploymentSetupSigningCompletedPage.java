package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Signing page shown in place of the registration pages when this computer is already registered
 * for signing; it only says so and is complete on its first visit.
 */
public class DeploymentSetupSigningCompletedPage extends AbstractDeploymentSetupPage {

	public static final String NAME = "SigningComplete"; //$NON-NLS-1$

	public DeploymentSetupSigningCompletedPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupSigningCompletedPage_title, model);
		setDescription(Messages.DeploymentSetupSigningCompletedPage_description);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.DeploymentSetupSigningCompletedPage_completeMessage);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = WIDTH_HINT;
		label.setLayoutData(gd);
	}

	@Override
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		if (firstVisit) {
			setStatus(Status.OK_STATUS);
		}
	}
}
