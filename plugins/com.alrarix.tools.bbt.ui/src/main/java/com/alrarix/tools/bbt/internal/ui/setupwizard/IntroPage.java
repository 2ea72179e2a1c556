/*
 * The introductory page of the deployment setup wizard. It fills the composite prepared by the
 * base class createControl with three titled sections, each a banner-font heading over a wrapping
 * description, then a spacer and a note about skipping. The page description is set only after the
 * shell's first resize, through a listener that removes itself. On the first visit the page
 * reports an OK status.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class IntroPage extends AbstractDeploymentSetupPage {

	public static final String NAME = "Introduction";

	private Listener resizeListener;

	/**
	 * @param model
	 */
	protected IntroPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.IntroPage_title, model);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		Label label = new Label(composite, SWT.WRAP);
		label.setFont(JFaceResources.getBannerFont());
		label.setText(Messages.IntroPage_deviceSetup);

		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.IntroPage_deviceSetupDesc);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A fixed width hint gives the wrapping label a preferred width of 575 pixels, so the page
		// size is not taken from the full unwrapped text. The same hint is used for every
		// description label on this page.
		gd.widthHint = 575;
		label.setLayoutData(gd);

		createVerticalSpacer(composite);

		label = new Label(composite, SWT.NONE);
		label.setFont(JFaceResources.getBannerFont());
		label.setText(Messages.IntroPage_signingRegistration);

		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.IntroPage_signingRegistrationDesc);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);

		createVerticalSpacer(composite);

		label = new Label(composite, SWT.NONE);
		label.setFont(JFaceResources.getBannerFont());
		label.setText(Messages.IntroPage_debugTokens);

		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.IntroPage_debugTokensDesc);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);

		createVerticalSpacer(composite, 30);

		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.IntroPage_skipInfo);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);

		// A one-shot listener: on the shell's first Resize it unregisters itself, clears the field
		// and sets the description, so later resizes do nothing.
		resizeListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				getShell().removeListener(SWT.Resize, resizeListener);
				resizeListener = null;
				setDescription(Messages.IntroPage_description);
			}
		};
		getShell().addListener(SWT.Resize, resizeListener);
	}

	@Override
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		if (firstVisit) {
			// Only the first visit sets OK; later visits leave whatever status is current
			// unchanged.
			setStatus(Status.OK_STATUS);
		}
	}
}
