/*
 * Lets the user either create a new developer certificate (.p12) or import an existing one,
 * validating the inputs as they change and running the chosen operation when the user presses
 * Next. createControl builds two radio-selected groups of widgets, pre-filled from the model's
 * create and import details, and their listeners call the update methods, which capture trimmed
 * values into fields and add or remove per-widget error statuses through the base page. On the
 * first visit, pageChanged takes the password chosen for signing registration and uses it to
 * decide whether the advanced section must be forced open. pageChangingNext then runs doCreate or
 * doImport, which copy the captured values into the model and call the SDK's bar signer inside a
 * progress runnable. The complete flag, cleared by updateMessage, stops a successful operation
 * from running again on a later Next.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.CreateDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperCertificateType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ExistingSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ImportDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Deployment setup developer certificate page.
 */
public class DeploymentSetupDeveloperCertificatePage extends AbstractDeploymentSetupPage {
	/**
	 * The page name.
	 */
	public final static String NAME = "DeveloperCertificate"; //$NON-NLS-1$
	/**
	 * Base file name used by getDefaultPath when the author field is empty once spaces are
	 * removed.
	 */
	private static final String DEFAULT_FILENAME = "devCert"; //$NON-NLS-1$
	/**
	 * Whether the advanced section is shown; updateCreate reads it to decide whether the password
	 * and path come from the advanced fields or from the signing registration details.
	 */
	private boolean advanced;
	/**
	 * Set to true only after the user picks a file in the save dialog; from then on, author edits
	 * and the first visit stop replacing pathText with a generated default path.
	 */
	private boolean customPath;
	/**
	 * Shared by both modes; the two save-credentials checkboxes are kept mirrored, so reading
	 * either one gives the same value.
	 */
	private boolean saveCredentials;
	/**
	 * Both details objects are fetched once in the constructor; doCreate and doImport write the
	 * captured values into them before running.
	 */
	private CreateDeveloperCertificateDetails createDetails;
	private ImportDeveloperCertificateDetails importDetails;
	private Text authorText;
	private Text passwordText;
	private Text confirmPasswordText;
	private Text pathText;
	private Text existingPathText;
	private Button saveCredentialsButton;
	/**
	 * Trimmed values captured by the update methods; doCreate and doImport read these fields
	 * rather than the widgets.
	 */
	private String author;
	private String password;
	private String confirmPassword;
	private String createPath;
	private String existingPath;
	private Button newCertificateButton;
	private Button existingCertificateButton;
	private Composite advComposite;
	private Button advButton;
	private Button pathBrowse;
	private Button importBrowse;
	private Text importPasswordText;
	private String importPassword;
	private Button importSaveCredentialsButton;
	/**
	 * True after doCreate or doImport succeeds, so pressing Next again does not repeat the
	 * operation; updateMessage resets it.
	 */
	private boolean complete;
	/**
	 * Hint label shown only when a password is available from the signing registration;
	 * pageChanged hides it otherwise.
	 */
	private Label passwordInfo;

	/**
	 * Creates a new deployment setup developer certificate page.
	 * 
	 * @param model
	 *            The wizard model.
	 */
	protected DeploymentSetupDeveloperCertificatePage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupDeveloperCertificatePage_title, model);

		advanced = false;
		customPath = false;

		// The casts rely on the model returning the create subtype for CREATE and the import
		// subtype for IMPORT.
		createDetails = (CreateDeveloperCertificateDetails) model
				.getDeveloperCertificateDetails(DeveloperCertificateType.CREATE);
		importDetails = (ImportDeveloperCertificateDetails) model
				.getDeveloperCertificateDetails(DeveloperCertificateType.IMPORT);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// Three columns: most rows are label, field and button, and full-width rows span all
		// three.
		composite.setLayout(new GridLayout(3, false));

		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.DeploymentSetupDeveloperCertificatePage_description);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A width hint gives the wrapping label a fixed width to wrap against, instead of letting
		// it grow to fit its whole text on one line.
		gd.widthHint = 575;
		gd.horizontalSpan = 3;
		description.setLayoutData(gd);

		createVerticalSpacer(composite);

		// new certificate
		newCertificateButton = new Button(composite, SWT.RADIO);
		newCertificateButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_newCertificate);
		gd = new GridData();
		gd.horizontalSpan = 3;
		newCertificateButton.setLayoutData(gd);

		// author
		Label authorLabel = new Label(composite, SWT.NONE);
		authorLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_author);
		authorLabel.setToolTipText(Messages.DeploymentSetupDeveloperCertificatePage_authorTooltip);
		gd = new GridData();
		gd.horizontalIndent = 20;
		authorLabel.setLayoutData(gd);
		authorText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		authorText.setLayoutData(gd);
		// The text is set before the modify listener is added, so restoring the saved author does
		// not regenerate the path or raise a status here.
		if (createDetails.getAuthor() != null) {
			authorText.setText(createDetails.getAuthor());
		}
		// pathText is created later in this method; that is fine because the listener can only
		// fire after createControl has finished.
		authorText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!customPath) {
					pathText.setText(getDefaultPath());
				}
				updateAuthor();
			}
		});

		// password info
		passwordInfo = new Label(composite, SWT.NONE);
		// Shrinks every font height by two points; the new Font is an OS resource, so it is
		// disposed together with the label.
		FontData[] fontData = passwordInfo.getFont().getFontData();
		for (FontData fData : fontData) {
			fData.setHeight(fData.getHeight() - 2);
		}
		final Font infoFont = new Font(getShell().getDisplay(), fontData);
		passwordInfo.setFont(infoFont);
		passwordInfo.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoFont.dispose();
			}
		});
		passwordInfo.setText(Messages.DeploymentSetupDeveloperCertificatePage_passwordInfo);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		passwordInfo.setLayoutData(gd);

		// advanced button
		advButton = new Button(composite, SWT.NONE);
		advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_showAdvanced);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		advButton.setLayoutData(gd);

		// advanced
		advComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		advComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		gd.horizontalSpan = 3;
		advComposite.setLayoutData(gd);
		// The advanced section starts hidden; showAdvanced toggles it and re-lays out the page.
		setControlVisibility(advComposite, false);
		advButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Revalidates at once because hiding or showing the advanced fields changes where
				// the password and path come from; updateCreate does nothing unless CREATE is
				// selected.
				showAdvanced(!advanced);
				updateCreate();
			}
		});

		// path
		Label pathLabel = new Label(advComposite, SWT.NONE);
		pathLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_path);
		// Read-only, so the path changes only through the default generator or the browse dialog.
		pathText = new Text(advComposite, SWT.BORDER | SWT.READ_ONLY);
		pathText.setEditable(false);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (createDetails.getPath() != null) {
			pathText.setText(createDetails.getPath());
		}
		pathText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// While no custom path has been chosen, leaving the field puts back the path
				// stored in the create details and revalidates it.
				if (!customPath && createDetails.getPath() != null) {
					pathText.setText(createDetails.getPath());
					updateCreatePath();
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});
		pathBrowse = new Button(advComposite, SWT.PUSH);
		pathBrowse.setText(Messages.DeploymentSetupDeveloperCertificatePage_browse);
		pathBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A save dialog that asks before overwriting, filtered to .p12 files and opened in
				// the SDK host's local application directory.
				FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
				dlg.setOverwrite(true);
				dlg.setFilterExtensions(new String[] { "*.p12" }); //$NON-NLS-1$
				dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());
				String path = dlg.open();
				if (path != null) {
					// Marks the path as user-chosen so that later author edits keep it.
					customPath = true;
					pathText.setText(path);
					updateCreatePath();
				}
			}
		});

		// password
		Label passwordLabel = new Label(advComposite, SWT.NONE);
		passwordLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_password);
		passwordText = new Text(advComposite, SWT.BORDER);
		passwordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		passwordText.setLayoutData(gd);
		if (createDetails.getPassword() != null) {
			passwordText.setText(createDetails.getPassword());
		}
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePassword();
			}
		});

		// confirm password
		Label confirmPasswordLabel = new Label(advComposite, SWT.NONE);
		confirmPasswordLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_confirmPassword);
		confirmPasswordText = new Text(advComposite, SWT.BORDER);
		confirmPasswordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		confirmPasswordText.setLayoutData(gd);
		if (createDetails.getConfirmPassword() != null) {
			confirmPasswordText.setText(createDetails.getConfirmPassword());
		}
		confirmPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateConfirmPassword();
			}
		});

		// save credentials
		saveCredentialsButton = new Button(advComposite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.DeploymentSetupSigningRegistrationPage_savePassword);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd);
		// Mirrors the other checkbox; setSelection does not fire a selection event in SWT, so the
		// two listeners do not call each other in a loop.
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				importSaveCredentialsButton.setSelection(saveCredentialsButton.getSelection());
				updateSaveCredentials();
			}
		});

		createVerticalSpacer(composite, 3);

		// existing certificate
		existingCertificateButton = new Button(composite, SWT.RADIO);
		existingCertificateButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_existingCertificate);
		gd = new GridData();
		gd.horizontalSpan = 3;
		existingCertificateButton.setLayoutData(gd);

		// developer certificate
		Label devCertLabel = new Label(composite, SWT.NONE);
		devCertLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_developerCertificate);
		gd = new GridData();
		gd.horizontalIndent = 20;
		devCertLabel.setLayoutData(gd);
		// Read-only; the import path is set only through the browse button.
		existingPathText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		existingPathText.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		existingPathText.setLayoutData(gd);
		if (importDetails.getPath() != null) {
			existingPathText.setText(importDetails.getPath());
		}
		importBrowse = new Button(composite, SWT.PUSH);
		importBrowse.setText(Messages.DeploymentSetupDeveloperCertificatePage_browse);
		importBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell());
				dlg.setFilterExtensions(new String[] { "*.p12" }); //$NON-NLS-1$
				dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());
				String path = dlg.open();
				if (path != null) {
					existingPathText.setText(path);
					updateExistingPath();
				}
			}
		});

		// password
		Label importPasswordLabel = new Label(composite, SWT.NONE);
		importPasswordLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_password);
		gd = new GridData();
		gd.horizontalIndent = 20;
		importPasswordLabel.setLayoutData(gd);
		importPasswordText = new Text(composite, SWT.BORDER);
		importPasswordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		importPasswordText.setLayoutData(gd);
		// No initial text here; in IMPORT mode, the setup further down fills this field from the
		// persisted keystore credentials.
		importPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateImportPassword();
			}
		});

		// save credentials
		importSaveCredentialsButton = new Button(composite, SWT.CHECK);
		importSaveCredentialsButton.setText(Messages.DeploymentSetupSigningRegistrationPage_savePassword);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 20;
		importSaveCredentialsButton.setLayoutData(gd);
		importSaveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveCredentialsButton.setSelection(importSaveCredentialsButton.getSelection());
				updateSaveCredentials();
			}
		});

		// Radio buttons send a selection event both when they are deselected and when they are
		// selected; the early return keeps only the newly selected button's event, so each switch
		// is handled once.
		SelectionAdapter toggleHandler = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.getSource()).getSelection())
					return;

				boolean create = false;
				if (newCertificateButton.getSelection()) {
					create = true;
					model.setSelectedDeveloperCertificate(DeveloperCertificateType.CREATE);
				} else if (e.getSource() == existingCertificateButton) {
					model.setSelectedDeveloperCertificate(DeveloperCertificateType.IMPORT);
				}
				// The model's selection is updated first because updateEnabelment and the update
				// methods read it from the model.
				updateEnabelment();

				if (create) {
					updateCreate();
					setDescription(Messages.DeploymentSetupDeveloperCertificatePage_createMessage);
				} else {
					updateImport();
					setDescription(Messages.DeploymentSetupDeveloperCertificatePage_importMessage);
				}
			}
		};

		createVerticalFillSpacer(composite);

		// Restores the mode chosen on an earlier visit; in IMPORT mode it also looks up a stored
		// keystore password for the saved path and restores the save-credentials state on both
		// checkboxes.
		switch (model.getSelectedDeveloperCertificate()) {
		case CREATE:
			setDescription(Messages.DeploymentSetupDeveloperCertificatePage_createMessage);
			newCertificateButton.setSelection(true);
			break;
		case IMPORT:
			setDescription(Messages.DeploymentSetupDeveloperCertificatePage_importMessage);
			existingCertificateButton.setSelection(true);
			existingPath = importDetails.getPath();
			if (existingPath != null && existingPath.length() > 0) {
				importPassword = new PersistedSigningCredentialsProvider().getKeyStoreCredentials(existingPath);
				if (importPassword != null) {
					importPasswordText.setText(importPassword);
				}
			}
			if (importDetails.isSaveCredentials()) {
				saveCredentialsButton.setSelection(true);
				importSaveCredentialsButton.setSelection(true);
			}
			break;
		}

		// The toggle handler is attached only after the initial selection is made.
		newCertificateButton.addSelectionListener(toggleHandler);
		existingCertificateButton.addSelectionListener(toggleHandler);

		updateEnabelment();
	}

	/**
	 * Enables the widgets of the selected mode and disables those of the other mode, using the
	 * model's selection rather than the radio buttons.
	 */
	private void updateEnabelment() {
		boolean create = (model.getSelectedDeveloperCertificate() == DeveloperCertificateType.CREATE);

		updateCreateEnablement(create);
		updateImportEnablement(!create);
	}

	private void updateCreateEnablement(boolean enable) {
		authorText.setEnabled(enable);
		passwordText.setEnabled(enable);
		confirmPasswordText.setEnabled(enable);
		pathText.setEnabled(enable);
		pathBrowse.setEnabled(enable);
		advButton.setEnabled(enable);
		saveCredentialsButton.setEnabled(enable);
	}

	private void updateImportEnablement(boolean enable) {
		existingPathText.setEnabled(enable);
		importBrowse.setEnabled(enable);
		importPasswordText.setEnabled(enable);
		importSaveCredentialsButton.setEnabled(enable);
	}

	private void showAdvanced(boolean advanced) {
		this.advanced = advanced;
		setControlVisibility(advComposite, advanced);
		if (advanced) {
			advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_hideAdvanced);
		} else {
			advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_showAdvanced);
		}
		composite.layout();
	}

	/**
	 * Builds a path in the SDK's local application directory from the author text with spaces
	 * removed, adding a counter until no file of that name exists. For example, author "My Team"
	 * gives MyTeam.p12, then MyTeam1.p12, then MyTeam2.p12 if the earlier ones exist. An empty
	 * author gives devCert.p12. Only space characters are removed, and the file system is checked
	 * on every call.
	 */
	private String getDefaultPath() {
		String baseName = authorText.getText().trim().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (baseName.length() == 0) {
			baseName = DEFAULT_FILENAME;
		}
		String fileName = baseName + ".p12"; //$NON-NLS-1$
		IPath baseDir = model.getSDK().getBarSigner().getHostConfig().getLocalAppDir();
		IPath path = baseDir.append(fileName);
		int i = 1;
		while (new File(path.toOSString()).exists()) {
			path = baseDir.append(baseName + i + ".p12"); //$NON-NLS-1$
			i++;
		}
		return path.toOSString();
	}

	/**
	 * getText never returns null, so the empty check is the one that applies; each status is keyed
	 * by its widget, so removeStatus clears only this field's error.
	 */
	private void updateAuthor() {
		author = authorText.getText().trim();
		if (author == null || author.length() == 0) {
			addErrorStatus(authorText, Messages.DeploymentSetupDeveloperCertificatePage_authorRequired);
		} else {
			removeStatus(authorText);
		}
	}

	/**
	 * Saves and then restores the caller's auto-update setting instead of forcing it back on,
	 * because updateCreate calls this while auto-update is already off. The confirmation is
	 * revalidated because whether it matches depends on the new password; for example, "abcde" (5
	 * characters) gets the six-character error.
	 */
	private void updatePassword() {
		boolean autoUpdate = isAutoUpdate();
		setAutoUpdate(false);
		password = passwordText.getText().trim();
		if (password == null || password.length() == 0) {
			addErrorStatus(passwordText, Messages.DeploymentSetupDeveloperCertificatePage_passwordRequired);
		} else if (password.length() < 6) {
			addErrorStatus(passwordText, Messages.DeploymentSetupSigningRegistrationPage_Password6Chars);
		} else {
			removeStatus(passwordText);
		}
		updateConfirmPassword();
		setAutoUpdate(autoUpdate);
	}

	/**
	 * Compares against the password field captured by updatePassword; while that is still null,
	 * any non-empty confirmation is reported as a mismatch.
	 */
	private void updateConfirmPassword() {
		confirmPassword = confirmPasswordText.getText().trim();
		if (confirmPassword == null || confirmPassword.length() == 0) {
			addErrorStatus(confirmPasswordText,
					Messages.DeploymentSetupDeveloperCertificatePage_confirmationPasswordRequired);
		} else if (!confirmPassword.equals(password)) {
			addErrorStatus(confirmPasswordText, Messages.DeploymentSetupSigningRegistrationPage_PasswordsDoNotMatch);
		} else {
			// both match
			removeStatus(confirmPasswordText);
		}
	}

	/**
	 * Only checks that the path is not empty; whether it can be written is found out when doCreate
	 * runs.
	 */
	private void updateCreatePath() {
		createPath = pathText.getText().trim();
		if (createPath == null || createPath.length() == 0) {
			addErrorStatus(pathText, Messages.DeploymentSetupDeveloperCertificatePage_locationRequired);
		} else {
			removeStatus(pathText);
		}
	}

	/**
	 * Reads only the create-side checkbox, which the listeners keep equal to the import-side one.
	 */
	private void updateSaveCredentials() {
		saveCredentials = saveCredentialsButton.getSelection();
	}

	/**
	 * Clears all statuses and revalidates from scratch, suspending auto-update while it does so.
	 * The author is always checked. With the advanced section hidden, the password and path are
	 * taken from the signing registration and a generated default path without any status checks,
	 * since the hidden fields are not shown to the user.
	 */
	private void updateCreate() {
		if (model.getSelectedDeveloperCertificate() != DeveloperCertificateType.CREATE)
			return;

		setAutoUpdate(false);
		clearStatus();
		updateAuthor();
		if (advanced) {
			updatePassword();
			updateConfirmPassword();
			updateCreatePath();
			updateSaveCredentials();
		} else if (model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_EXISTING) {
			password = ((ExistingSigningRegistrationDetails) model
					.getSigningRegistrationDetails(SigningRegistrationType.REGISTERED_EXISTING)).getPassword();
			confirmPassword = password;
			createPath = getDefaultPath();
			updateSaveCredentials();
		} else {
			RegisterSigningRegistrationDetails signingDetails = (RegisterSigningRegistrationDetails) model
					.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
			password = signingDetails.getPassword();
			confirmPassword = signingDetails.getConfirmPassword();
			createPath = getDefaultPath();
			saveCredentials = signingDetails.isSaveCredentials();
		}
		setAutoUpdate(true);
	}

	/**
	 * Only checks that the file exists; whether the certificate and password are valid is tested
	 * by doImport.
	 */
	private void updateExistingPath() {
		existingPath = existingPathText.getText().trim();
		if (existingPath.length() == 0) {
			addErrorStatus(existingPathText, Messages.DeploymentSetupDeveloperCertificatePage_certRequired);
		} else {
			File devCert = new File(existingPath);
			if (!devCert.exists()) {
				addErrorStatus(existingPathText,
						Messages.DeploymentSetupDeveloperCertificatePage_certificateDoesNotExist);
			} else {
				removeStatus(existingPathText);
			}
		}
	}

	private void updateImportPassword() {
		importPassword = importPasswordText.getText().trim();
		if (importPassword == null || importPassword.length() == 0) {
			addErrorStatus(importPasswordText, Messages.DeploymentSetupDeveloperCertificatePage_passwordRequired);
		} else {
			removeStatus(importPasswordText);
		}
	}

	/**
	 * Same pattern as updateCreate: suspend auto-update, clear all statuses, then revalidate every
	 * import field.
	 */
	private void updateImport() {
		if (model.getSelectedDeveloperCertificate() != DeveloperCertificateType.IMPORT)
			return;

		setAutoUpdate(false);
		clearStatus();
		updateExistingPath();
		updateImportPassword();
		updateSaveCredentials();
		setAutoUpdate(true);
	}

	/**
	 * Stores the import choices in the model, then asks the bar signer to check the certificate
	 * with the given password in a non-cancelable runnable on a forked thread. The one-element
	 * array lets the runnable hand its status back. If the check passes, the path is saved in the
	 * core preferences and the credentials are handed to the persisted credentials provider along
	 * with the save flag.
	 */
	private boolean doImport() {
		boolean result = false;

		importDetails.setPath(existingPath);
		importDetails.setPassword(importPassword);
		importDetails.setSaveCredentials(saveCredentials);

		final IStatus[] status = { Status.OK_STATUS };
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.DeploymentSetupDeveloperCertificatePage_importingDeveloperCertificate,
							1);
					status[0] = model.getSDK().getBarSigner().getDeveloperCertificateStatus(existingPath,
							importPassword);

					if (status[0].isOK()) {
						IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault()
								.getPreferenceStore();
						preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", //$NON-NLS-1$
								existingPath);
						try {
							// A flush failure is only logged; the import still counts as
							// successful.
							preferenceStore.flush();
						} catch (BackingStoreException e) {
							Activator.getDefault().getLog()
									.log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
						}
						PersistedSigningCredentialsProvider.saveKeyStoreCredentials(existingPath, importPassword,
								saveCredentials);
					}

					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// A failure thrown inside the runnable becomes an error status carrying the cause's
			// message, which is then shown on the page. An interruption is only logged and keeps
			// whatever status the runnable had already set.
			Activator.error(e);
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", //$NON-NLS-1$
					e.getTargetException().getLocalizedMessage(), e.getTargetException());
		} catch (InterruptedException e) {
			Activator.error(e);
		}
		if (status[0].isOK()) {
			setStatus(Messages.DeploymentSetupDeveloperCertificatePage_importCertificateSuccess);
			result = true;
		} else {
			setErrorMessage(status[0].getMessage());
		}
		return result;
	}

	/**
	 * Stores the create choices in the model, then has the bar signer create the certificate in a
	 * non-cancelable runnable. All ten work units are handed to the signer's sub-monitor, and the
	 * returned status decides success.
	 */
	private boolean doCreate() {
		boolean result = false;

		createDetails.setAuthor(author);
		createDetails.setPassword(password);
		createDetails.setConfirmPassword(confirmPassword);
		createDetails.setPath(createPath);
		createDetails.setSaveCredentials(saveCredentials);

		final IStatus[] status = { Status.OK_STATUS };
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.DeploymentSetupDeveloperCertificatePage_creatingDeveloperCertificate,
							10);
					status[0] = model.getSDK().getBarSigner().createDeveloperCertificate(createPath, author, password,
							saveCredentials, new SubProgressMonitor(monitor, 10));
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// Thrown failures are turned into an error status and logged; an interruption is only
			// logged, so the result then depends on the status already recorded.
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", //$NON-NLS-1$
					e.getTargetException().getLocalizedMessage(), e.getTargetException());
			Activator.getDefault().getLog().log(status[0]);
		} catch (InterruptedException e) {
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}
		if (status[0].isOK()) {
			setStatus(Messages.DeploymentSetupDeveloperCertificatePage_createCertificateSuccess);
			result = true;
		} else {
			setErrorMessage(status[0].getMessage());
		}
		return result;
	}

	/**
	 * Any message refresh, such as one caused by input changes, clears complete so that the next
	 * Next runs the operation again with the current values.
	 */
	protected void updateMessage() {
		complete = false;
		super.updateMessage();
	}

	/**
	 * Runs its setup only on the first visit; the local password variables shadow the fields and
	 * hold what the user has typed so far.
	 */
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		if (firstVisit) {
			setAutoUpdate(false);

			String password = passwordText.getText().trim();
			String confirmPassword = confirmPasswordText.getText().trim();

			String existingPassword = null;
			if (model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_EXISTING) {
				existingPassword = ((ExistingSigningRegistrationDetails) model
						.getSigningRegistrationDetails(SigningRegistrationType.REGISTERED_EXISTING)).getPassword();
			} else if (model.getSelectedSigningRegistration() == SigningRegistrationType.NOT_REGISTERED) {
				existingPassword = ((RegisterSigningRegistrationDetails) model
						.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED)).getPassword();
			}
			// With no password from the signing registration, the advanced section is forced open
			// and its toggle and hint are hidden, so the user has to enter a password.
			if (existingPassword == null || existingPassword.length() == 0) {
				showAdvanced(true);
				setControlVisibility(advButton, false);
				setControlVisibility(passwordInfo, false);
			} else {
				setControlVisibility(advButton, true);
				setControlVisibility(passwordInfo, true);
				// Fills the password fields only when both are empty so that typed values are
				// kept; setText fires the modify listeners, which validate the new text.
				if (password.length() == 0 && confirmPassword.length() == 0) {
					passwordText.setText(existingPassword);
					confirmPasswordText.setText(existingPassword);
				}
			}
			composite.layout();

			if (!customPath) {
				pathText.setText(getDefaultPath());
			}

			updateEnabelment();

			switch (model.getSelectedDeveloperCertificate()) {
			case CREATE:
				updateCreate();
				break;
			case IMPORT:
				updateImport();
				// Checks restored import credentials at once on the UI thread, so a stale
				// certificate or password is reported before the user presses Next.
				if (existingPath != null && existingPath.length() > 0 && importPassword != null) {
					IStatus status = model.getSDK().getBarSigner().getDeveloperCertificateStatus(existingPath,
							importPassword);
					if (!status.isOK()) {
						setErrorMessage(status.getMessage());
					}
				}
				break;
			}
		}
	}

	/**
	 * When a previous run already succeeded, event.doit is left as it is and the page change goes
	 * ahead. Otherwise the selected operation runs, and a failure vetoes the change so the page
	 * stays open with its error message.
	 */
	protected void pageChangingNext(PageChangingEvent event) {
		if (!complete) {
			switch (model.getSelectedDeveloperCertificate()) {
			case CREATE:
				complete = doCreate();
				break;
			case IMPORT:
				complete = doImport();
				break;
			}
			event.doit = complete;
		}
	}
}
