/*
 * Collects a certificate file path, a publisher name and a keystore password (typed twice) for
 * creating a self-signed certificate through the given BarSignerTool. The BarSignerTool also
 * supplies the default path, a registered company name and the folder the browse dialog opens in.
 * Every edit to a text field calls update, which copies the trimmed values into the
 * certificatePath, developerName and password fields. It then shows the first failing rule as the
 * error message and enables OK only when no rule fails. OK starts disabled, so after the dialog
 * closes with OK the getters return values that passed all checks.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateDevelopmentCertificateDialog extends TitleAreaDialog {

	/**
	 * Holds the trimmed path text as of the last update or browse. It is null until either one
	 * runs, and it still holds a value after Cancel.
	 */
	private String certificatePath;
	private String password;
	private String developerName;
	/**
	 * Only the checkbox listener changes this, so it stays false unless the box is clicked.
	 */
	private boolean saveCredentials;
	private Text certificatePathText;
	private Text developerNameText;
	private Text passwordText;
	private Text confirmPasswordText;
	private Button saveCredentialsButton;
	private BarSignerTool barSigner;

	/**
	 * Dialog that collects enough information to allow for creation of a self signed certificate
	 * 
	 * @param shell
	 */
	public CreateDevelopmentCertificateDialog(Shell shell, BarSignerTool barSigner) {
		super(shell);
		this.barSigner = barSigner;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.CreateDevelopmentCertificateDialog_Title);
		setMessage(Messages.CreateDevelopmentCertificateDialog_Info);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(3, false));

		ModifyListener modifyListener = new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				update();
			}};

			Label csjPathLabel = new Label(composite, SWT.NONE);
			csjPathLabel.setText(Messages.CreateDevelopmentCertificateDialog_Path);
			certificatePathText = new Text(composite, SWT.BORDER);
			// The text is set before the modify listener is attached. JFace builds the dialog area
			// before the button bar, so a listener firing here would reach update while
			// getButton(OK_ID) still returns null.
			certificatePathText.setText(barSigner.getDeveloperCertificateDefaultPath().toOSString());
			certificatePathText.addModifyListener(modifyListener);
			certificatePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button browseButton = new Button(composite, SWT.NONE);
			browseButton.setText(Messages.CreateDevelopmentCertificateDialog_Browse);
			browseButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// setCertificateFile changes the path text, which already triggers update
					// through the modify listener. This explicit call also re-checks the fields
					// when the file dialog is cancelled and no text changes.
					setCertificateFile();
					update();
				}
			});

			Label developerNameLabel	= new Label(composite, SWT.NONE);
			developerNameLabel.setText(Messages.CreateDevelopmentCertificateDialog_Publisher);
			developerNameLabel.setToolTipText(Messages.CreateDevelopmentCertificateDialog_PublisherToolTip);
			developerNameText = new Text(composite, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			developerNameText.setLayoutData(gd);
			// A null company name leaves the field empty, so update will report the publisher as
			// missing.
			String registeredCompanyName = barSigner.getRegisteredCompanyName();
			if (registeredCompanyName != null){
				// As with the path, setText runs before addModifyListener, so no validation fires
				// before the OK button exists.
				developerNameText.setText(registeredCompanyName);
			}
			developerNameText.addModifyListener(modifyListener);

			Label passwordLabel	= new Label(composite, SWT.NONE);
			passwordLabel.setText(Messages.CreateDevelopmentCertificateDialog_KeystorePassword);
			passwordText = new Text(composite, SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			passwordText.setLayoutData(gd);
			passwordText.addModifyListener(modifyListener);
			passwordText.setEchoChar('*');

			Label passwordConfirmLabel = new Label(composite, SWT.NONE);
			passwordConfirmLabel.setText(Messages.CreateDevelopmentCertificateDialog_ConfirmKeystorePassword);
			confirmPasswordText  = new Text(composite, SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			confirmPasswordText.setLayoutData(gd);
			confirmPasswordText.addModifyListener(modifyListener);
			confirmPasswordText.setEchoChar('*');

			saveCredentialsButton = new Button(composite, SWT.CHECK);
			saveCredentialsButton.setText(Messages.CreateDevelopmentCertificateDialog_SavePassword);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			saveCredentialsButton.setLayoutData(gd);
			saveCredentialsButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reading the checkbox state, rather than toggling the field, keeps the field
					// in step with the widget.
					saveCredentials = saveCredentialsButton.getSelection();
				}
			});


			return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled even when the path and publisher are prefilled, because the password
		// fields are empty. The first edit runs update, which may enable it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	private void update() {
		// Every field is trimmed, so a password typed as "  abc123 " is stored as "abc123" and
		// counts as six characters.
		String confirmPassword = confirmPasswordText.getText().trim();
		certificatePath = certificatePathText.getText().trim();
		developerName = developerNameText.getText().trim();
		password = passwordText.getText().trim();
		String message = null;

		// The checks run in this order and only the first failure is shown. For example, an empty
		// publisher with a five-character password reports the publisher; once the publisher is
		// filled, the same password reports the six-character rule.
		if (certificatePath == null || certificatePath.length() == 0){
			message = Messages.CreateDevelopmentCertificateDialog_LocationRequiredForCert;
		} else if (developerName == null || developerName.length() == 0){
			message = Messages.CreateDevelopmentCertificateDialog_PublisherRequredForCert;
		} else if (password == null || password.length() == 0){
			message = Messages.CreateDevelopmentCertificateDialog_KeystorePasswordRequired;
		} else if (password.length() < 6){
			message = Messages.CreateDevelopmentCertificateDialog_Password6Char;
		} else if (confirmPassword == null || confirmPassword.length() == 0){
			message = Messages.CreateDevelopmentCertificateDialog_ConfirmationPasswordIsMissing;
		} else if (!confirmPassword.equals(password)){
			message = Messages.CreateDevelopmentCertificateDialog_PasswordsFoNotMatch;
		}

		setErrorMessage(message);
		// A null message clears the error line and enables OK, and any message disables it.
		getButton(IDialogConstants.OK_ID).setEnabled(message == null);
	}

	private void setCertificateFile() {
		// SWT.SAVE with overwrite confirmation lets the user name a file that does not exist yet.
		// The dialog shows .p12 files and opens in the host config's local app directory.
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setOverwrite(true);
		dlg.setFilterExtensions(new String[]{"*.p12"}); //$NON-NLS-1$
		dlg.setFilterPath(barSigner.getHostConfig().getLocalAppDir().toOSString());

		String path = dlg.open();
		// A null path means the file dialog was cancelled, so the current path is kept.
		if (path != null){
			certificatePath = path;
			// This fires the modify listener, which runs update and replaces certificatePath with
			// the trimmed text.
			certificatePathText.setText(path);
		}
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @return true if the save password option was checked, false otherwise
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}


}
