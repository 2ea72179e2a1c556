/*
 * Builds a form for getting a BBID token and carries out the request. The form has an optional
 * company name, a password, its confirmation and an action button. createContents must run first,
 * because it creates the widgets that every other method reads. validateFields returns the first
 * failing check together with the control that caused it. runAction may create a developer
 * certificate, then saves the password as CSK credentials, and then either opens
 * BBIDTokenDownloadDialog or reports success at once through SigningEventManager.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BBIDTokenAcquisitionBlock {

	/**
	 * When false, the company-name row is never built and companyNameText stays null.
	 */
	private boolean showCompanyName;
	/**
	 * Chooses whether runAction opens the download dialog or reports completion directly.
	 */
	private boolean runDownload;
	private Text companyNameText;
	private Text passwordText;
	private Text confirmPasswordText;
	private Shell shell;
	private Button registerButton;

	public BBIDTokenAcquisitionBlock(boolean showCompanyName) {
		this(showCompanyName, true);
	}

	public BBIDTokenAcquisitionBlock(boolean showCompanyName, boolean runDownload) {
		this.showCompanyName = showCompanyName;
		this.runDownload = runDownload;
	}

	public Composite createContents(Composite parent) {
		shell = parent.getShell();
		Composite contents = new Composite(parent, SWT.NONE);
		// Two columns: each label fills the left cell and its field the right. The button
		// therefore starts a new row in the left column.
		contents.setLayout(new GridLayout(2, false));

		if (showCompanyName) {
			Label companyNameLabel = new Label(contents, SWT.NONE);
			companyNameLabel.setText(Messages.BBIDTokenAcquisitionBlock_companyName);
			companyNameText = new Text(contents, SWT.BORDER);
			companyNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		Label passwordLabel = new Label(contents, SWT.NONE);
		passwordLabel.setText(Messages.BBIDTokenAcquisitionBlock_password);
		passwordText = new Text(contents, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label confirmPasswordLabel = new Label(contents, SWT.NONE);
		confirmPasswordLabel.setText(Messages.BBIDTokenAcquisitionBlock_confirmPassword);
		confirmPasswordText = new Text(contents, SWT.BORDER | SWT.PASSWORD);
		confirmPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		registerButton = new Button(contents, SWT.PUSH);
		registerButton.setText(Messages.BBIDTokenAcquisitionBlock_getTokenButton);
		registerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runAction();
			}
		});
		return contents;
	}

	protected void setActionEnabled(boolean enabled) {
		registerButton.setEnabled(enabled);
	}

	protected void runAction() {
		// The trimmed password is the one used for the certificate, the saved credentials and the
		// dialog, matching what validateFields checked.
		String password = passwordText.getText().trim();
		if (showCompanyName) {
			// The SDK is looked up with both arguments null, and the certificate is created at the
			// signer's default path. The call runs on the calling thread and gets no real progress
			// monitor.
			IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
			BarSignerTool barSigner = sdk.getBarSigner();
			IStatus status = barSigner.createDeveloperCertificate(
					barSigner.getDeveloperCertificateDefaultPath().toOSString(), companyNameText.getText().trim(),
					password, true, new NullProgressMonitor());
			// On failure, listeners get the error status and the method returns before any
			// credentials are saved or any dialog is opened.
			if (!status.isOK()) {
				SigningEventManager.INSTANCE.notifyBBIDTokenDownloadComplete(status);
				return;
			}
		}

		// Saved before the download, so the dialog and listeners can rely on the stored password.
		PersistedSigningCredentialsProvider.saveCSKCredentials(password, true);

		if (runDownload) {
			BBIDTokenDownloadDialog dlg = new BBIDTokenDownloadDialog(shell, password);
			dlg.open();
		} else {
			// Listeners get OK straight away, with no download step.
			SigningEventManager.INSTANCE.notifyBBIDTokenDownloadComplete(Status.OK_STATUS);
		}
	}

	public StatusWithControl validateFields() {
		// Checks run in form order and stop at the first failure. Example: an empty company name
		// is reported even if the passwords also differ.
		if (showCompanyName) {
			String companyName = companyNameText.getText().trim();
			if (companyName.isEmpty())
				return new StatusWithControl(
						BlackBerryTabletCorePlugin.createStatus(Messages.BBIDTokenAcquisitionBlock_validationNoCompanyName),
						companyNameText);
		}
		String password = passwordText.getText().trim();
		if (password.isEmpty())
			return new StatusWithControl(
					BlackBerryTabletCorePlugin.createStatus(Messages.BBIDTokenAcquisitionBlock_validationNoPassword),
					passwordText);
		// Length is counted after trimming, so "  abc12 " has 5 characters and fails.
		if (password.length() < 6)
			return new StatusWithControl(
					BlackBerryTabletCorePlugin
							.createStatus(Messages.BBIDTokenAcquisitionBlock_validationPasswordTooShort), passwordText);
		String confirmPassword = confirmPasswordText.getText().trim();
		if (confirmPassword.isEmpty())
			return new StatusWithControl(
					BlackBerryTabletCorePlugin
							.createStatus(Messages.BBIDTokenAcquisitionBlock_validationNoConfirmPassword),
					confirmPasswordText);
		// Compared only after both fields are known to be non-empty.
		if (!confirmPassword.equals(password))
			return new StatusWithControl(
					BlackBerryTabletCorePlugin
							.createStatus(Messages.BBIDTokenAcquisitionBlock_validationPasswordsDontMatch),
					confirmPasswordText);

		return StatusWithControl.OK_STATUS;
	}

	public static class StatusWithControl {
		/**
		 * A shared success result with no control to point at.
		 */
		public static final StatusWithControl OK_STATUS = new StatusWithControl(Status.OK_STATUS, null);

		StatusWithControl(IStatus status, Control control) {
			this.status = status;
			this.control = control;
		}

		private Control control;
		private IStatus status;

		public Control getControl() {
			return control;
		}

		public IStatus getStatus() {
			return status;
		}
	}

	public void setControlsEnabled(boolean enabled) {
		// companyNameText is null when the company-name row was not built.
		if (companyNameText != null)
			companyNameText.setEnabled(enabled);
		passwordText.setEnabled(enabled);
		confirmPasswordText.setEnabled(enabled);
		registerButton.setEnabled(enabled);
	}
}
