/*
 * Gathers the paths of two .csj files, a PIN and a password, checks them as the user types, and
 * registers them through the bar signer when the user presses Next. Every edit, checkbox click and
 * browse runs update(), which copies the trimmed field values into the string fields and sets the
 * error message and whether the page is complete. pageChangingNext calls register(), which runs
 * the SigningUIUtils registration call in the wizard's progress runnable and lets the page turn
 * only when the returned status is OK. On success the values go into the model's shared
 * RegisterSigningRegistrationDetails and every input is disabled, and later Next presses return at
 * once.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.Activator;
import com.alrarix.tools.bbt.ui.preferences.SigningUIUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeploymentSetupSigningRegistrationPage extends AbstractDeploymentSetupPage {

	public static final String NAME = "SigningRegistration"; //$NON-NLS-1$

	/**
	 * Trimmed copies of the text fields, written only by update(); register() reads these rather
	 * than the widgets, so they match the fields only after update() has run.
	 */
	private String rdkCSJPath, debugTokenCSJPath, pin, password, confirmPassword;
	private boolean saveCredentials;
	
	private Text rdkCSJPathText, debugTokenCSJPathText, pinText, passwordText, confirmPasswordText;
	private Button saveCredentialsButton, generateDevCertButton;
	
	private BarSignerTool barSigner;
	/**
	 * The model's record for the NOT_REGISTERED case, cast to its registration subtype; the
	 * summary page reads the same record for the export path.
	 */
	private RegisterSigningRegistrationDetails details;
	
	private Button rdkCSJBrowseButton, debugTokenCsjBrowseButton;
	
	protected DeploymentSetupSigningRegistrationPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupSigningRegistrationPage_title, model);
		barSigner = model.getSDK().getBarSigner();
		details = (RegisterSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		composite.setLayout(new GridLayout(3, false));
		// The page stays incomplete until update() finds no error, so Next cannot be pressed
		// before the first edit.
		setPageComplete(false);

		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.DeploymentSetupSigningRegistrationPage_description);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		gd.horizontalSpan = 3;
		description.setLayoutData(gd);

		createVerticalSpacer(composite, 3);

		// A single listener is shared by the text fields so that each keystroke re-runs the full
		// validation in update().
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}
		};

		Label csjPathLabel = new Label(composite, SWT.NONE);
		csjPathLabel.setText(Messages.DeploymentSetupSigningRegistrationPage_rdkCsjPath);

		rdkCSJPathText = new Text(composite, SWT.BORDER);
		rdkCSJPathText.addModifyListener(modifyListener);
		rdkCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		rdkCSJBrowseButton = new Button(composite, SWT.NONE);
		rdkCSJBrowseButton.setText(Messages.DeploymentSetupSigningRegistrationPage_browse);
		rdkCSJBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// browseForCSJ already calls update() when a file is chosen; this call also covers
				// a cancelled dialog.
				browseForCSJ(rdkCSJPathText);
				update();
			}
		});
		
		Label debugTokenCsjPathLabel = new Label(composite, SWT.NONE);
		debugTokenCsjPathLabel.setText(Messages.DeploymentSetupSigningRegistrationPage_debugTokenCsjPath);

		debugTokenCSJPathText = new Text(composite, SWT.BORDER);
		debugTokenCSJPathText.addModifyListener(modifyListener);
		debugTokenCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		debugTokenCsjBrowseButton = new Button(composite, SWT.NONE);
		debugTokenCsjBrowseButton.setText(Messages.DeploymentSetupSigningRegistrationPage_browse);
		debugTokenCsjBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseForCSJ(debugTokenCSJPathText);
				update();
			}
		});
		
		Label pinLabel = new Label(composite, SWT.NONE);
		pinLabel.setText(Messages.DeploymentSetupSigningRegistrationPage_csjPin);
		pinLabel.setToolTipText(Messages.DeploymentSetupSigningRegistrationPage_pinTooltip);
		
		pinText = new Text(composite, SWT.BORDER);
		pinText.addModifyListener(modifyListener);
		pinText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pinText.setEchoChar('*');
		// Span 2 lets the PIN field fill both remaining grid columns, because its row has no
		// browse button.
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		pinText.setLayoutData(gd);
		pinText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}
		});
		
		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.DeploymentSetupSigningRegistrationPage_password);
		
		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		passwordText.setLayoutData(gd);

		Label passwordConfirmLabel = new Label(composite, SWT.NONE);
		passwordConfirmLabel.setText(Messages.DeploymentSetupSigningRegistrationPage_confirmPassword);
		
		confirmPasswordText = new Text(composite, SWT.BORDER);
		confirmPasswordText.addModifyListener(modifyListener);
		confirmPasswordText.setEchoChar('*');
		confirmPasswordText .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		confirmPasswordText.setLayoutData(gd);

		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.DeploymentSetupSigningRegistrationPage_savePassword);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only this listener writes saveCredentials, and update() does not touch it, so
				// the flag reaches register() directly from the checkbox.
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		
		generateDevCertButton = new Button(composite, SWT.CHECK);
		generateDevCertButton.setText(Messages.DeploymentSetupSigningRegistrationPage_automaticallyGenerateDevCert);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		generateDevCertButton.setLayoutData(gd);
		generateDevCertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});
		// Starts disabled; only browseForCSJ can enable it, after a key file is chosen.
		generateDevCertButton.setEnabled(false);
		passwordText.addModifyListener(modifyListener);
		
		createVerticalFillSpacer(composite, 3);

		createStatusBlock(composite, 3, null, null);	
	}
	
	/**
	 * Set once registration succeeds, so that going Back and then Next again does not register a
	 * second time.
	 */
	private boolean registered = false;
	
	/**
	 * Returns true when the wizard may leave the page; if it returns false, the page stays and
	 * shows the error.
	 */
	private boolean register() {
		if (registered) return true;
		// The registration state of each file is read before the run. A path is passed only if its
		// field is still enabled and the file is not yet registered; otherwise null is passed. For
		// example, after a failed attempt that locked the debug token field, the retry sends null
		// for that file.
		boolean isRIMKeyRegistered = barSigner.isRIMKeyRegistered(rdkCSJPath);
		boolean isDebugTokenRegistered = barSigner.isDebugTokenRegistered(debugTokenCSJPath);
		final String fRdkCSJPath = rdkCSJPathText.isEnabled() && !isRIMKeyRegistered ? rdkCSJPath : null;
		final String fDebugTokenCSJPath = debugTokenCSJPathText.isEnabled() && !isDebugTokenRegistered ? debugTokenCSJPath : null;
		// A one-element array lets the anonymous runnable hand back its status, since a captured
		// local must be final.
		final IStatus[] status = new IStatus[1];
		try {
			// fork=true runs the work off the UI thread while the dialog shows progress;
			// cancelable=false hides the Cancel button.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.DeploymentSetupSigningRegistrationPage_registeringWithRIM, 10);
					status[0] = SigningUIUtils.createAndRegisterRIMKey(
							monitor,
							barSigner, 
							password, 
							saveCredentials,
							details.isGenerateDevCert(),
							fRdkCSJPath, 
							pin, 
							fDebugTokenCSJPath, 
							null);
				}
			});
		} catch (InvocationTargetException e) {
			// Both exceptions are logged and keep the user on the page without changing details.
			Activator.error(e);
			return false;
		} catch (InterruptedException e) {
			Activator.error(e);
			return false;
		}
		
		// The status is stored even on failure, so the model always holds the result of the last
		// attempt.
		details.setRegistrationStatus(status[0]);
		
		if (!status[0].isOK()) {
			setErrorMessage(status[0].getMessage());
			statusBlock.setStatus(status[0]);
			
			// The states are read again after a failed run. A file that became registered anyway
			// has its field and browse button locked, so a retry does not send it again. If that
			// file was not registered before this attempt, the password fields are also locked,
			// which keeps the password that was just used.
			if (barSigner.isRIMKeyRegistered(rdkCSJPath) && rdkCSJPathText.isEnabled()) {
				rdkCSJPathText.setEnabled(false);
				rdkCSJBrowseButton.setEnabled(false);
				if (!isRIMKeyRegistered) {
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
				}
			}
			if (barSigner.isDebugTokenRegistered(debugTokenCSJPath) && debugTokenCSJPathText.isEnabled()) {
				debugTokenCSJPathText.setEnabled(false);
				debugTokenCsjBrowseButton.setEnabled(false);
				if (!isDebugTokenRegistered) {
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
				}
			}
		} else {
			// Only a successful run copies the field values into details.
			registered = true;

			details.setConfirmPassword(confirmPassword);
			details.setDebugTokenCSJPath(debugTokenCSJPath);
			details.setPassword(password);
			details.setPin(pin);
			details.setRdkCSJPath(rdkCSJPath);
			details.setSaveCredentials(saveCredentials);
			
			// When a developer certificate was generated, the model's selected certificate is
			// pointed at the path kept in the core preference store, or at an empty string if none
			// is stored.
			if (details.isGenerateDevCert()) {
				model.getDeveloperCertificateDetails(model.getSelectedDeveloperCertificate())
						.setPath(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			setPageComplete(true);
			
			// Every input is frozen after success, so the stored details cannot drift away from
			// what was registered.
			saveCredentialsButton.setEnabled(false);
			debugTokenCSJPathText.setEnabled(false);
			pinText.setEnabled(false);
			passwordText.setEnabled(false);
			rdkCSJPathText.setEnabled(false);
			confirmPasswordText.setEnabled(false);
			rdkCSJBrowseButton.setEnabled(false);
			debugTokenCsjBrowseButton.setEnabled(false);
			generateDevCertButton.setEnabled(false);
			statusBlock.setStatus(status[0], Messages.DeploymentSetupSigningRegistrationPage_registrationSuccessful);
		}
		return registered;
	}

	/**
	 * Checks run in a fixed order, and the first failure sets the message: debug token path, PIN,
	 * password present, password at least 6 characters, key path present, key file exists,
	 * confirmation present, confirmation equals password. For example, the password "  abc12 "
	 * trims to 5 characters and shows the 6-character message.
	 */
	private void update() {
		debugTokenCSJPath = debugTokenCSJPathText.getText().trim();
		pin = pinText.getText().trim();
		password = passwordText.getText().trim();
		rdkCSJPath = rdkCSJPathText.getText().trim();
		confirmPassword = confirmPasswordText.getText().trim();
		// The generate checkbox is mirrored into details on every edit, so register() reads its
		// current state.
		details.setGenerateDevCert(generateDevCertButton.getSelection());
		String message = null;
		
		if (debugTokenCSJPath == null || debugTokenCSJPath.length() == 0) {
			message = Messages.DeploymentSetupSigningRegistrationPage_noDebugTokenCSJSpecified;
		} else {
			if (pin == null || pin.length() == 0) {
				message = Messages.DeploymentSetupSigningRegistrationPage_PinRequired;
			} else {
				if (password == null || password.length() == 0) {
					message = Messages.DeploymentSetupSigningRegistrationPage_RequiredCSKPassword;
				} else {
					if (password.length() < 6) {
						message = Messages.DeploymentSetupSigningRegistrationPage_Password6Chars;
					}
				}
			}
		}
		
		if (message == null) {
			File rdkCSJFile = new File(rdkCSJPath);
			
			if (rdkCSJPath == null || rdkCSJPath.length() == 0) {
				message = Messages.DeploymentSetupSigningRegistrationPage_FileRequired;
			} else {
				if (!rdkCSJFile.exists()) {
					message = Messages.DeploymentSetupSigningRegistrationPage_FileIsNotCSJ;
				} else {
					if (confirmPassword == null || confirmPassword.length() == 0) {
						message = Messages.DeploymentSetupSigningRegistrationPage_RequiredCSKPasswordConfirmation;
					} else {
						if (!confirmPassword.equals(password)) {
							message = Messages.DeploymentSetupSigningRegistrationPage_PasswordsDoNotMatch;
						}
					}
				}
			}
		}
		
		setErrorMessage(message);
		setPageComplete(message == null);
		// Any edit clears the status block, removing the result of an earlier registration
		// attempt.
		statusBlock.setStatus(null);
	}

	/**
	 * Opens a dialog filtered to *.csj files, starting in the host config's local app directory. A
	 * cancelled dialog leaves everything unchanged. Choosing the key file also decides the
	 * generate option: it is checked and enabled only when getCompanyName finds a value in that
	 * file and no file exists at the default developer certificate path.
	 */
	private void browseForCSJ(Text csjPathText) {
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] { "*.csj" }); //$NON-NLS-1$
		dlg.setFilterPath(barSigner.getHostConfig().getLocalAppDir().toOSString());
		String path = dlg.open();

		if (path != null) {
			csjPathText.setText(path);
			if (csjPathText == rdkCSJPathText) {
				File defaultDevCert = new File(barSigner.getDeveloperCertificateDefaultPath().toOSString());
				
				boolean generateDevCert = barSigner.getCompanyName(Path.fromOSString(path)) != null && !defaultDevCert.exists();
				generateDevCertButton.setSelection(generateDevCert);
				generateDevCertButton.setEnabled(generateDevCert);
				details.setGenerateDevCert(generateDevCert);
			}
			update();
		}
	}

	@Override
	protected void pageChangingNext(PageChangingEvent event) {
		// Setting doit to false vetoes the page change, so a failed registration keeps the wizard
		// on this page.
		event.doit = register();
	}
}
