/*
 * Collects what is needed to register a signing key: CSJ file paths, a PIN, a CSK password and its
 * confirmation, a save-credentials choice and, optionally, development certificate settings.
 * Whether the key is already registered is read once in the constructor. That decides which fields
 * exist, which checks run and whether a saved CSK password is pre-filled. Every edit triggers
 * update, which copies the field values into the fields returned by the getters and validates them
 * in a fixed order. It shows the first error in the title area and enables OK only when there is
 * none. browseForCSJ fills a path field and, for the RDK file, decides whether automatic
 * certificate generation is offered.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.preferences.DeveloperCertificateBlock;

import java.io.File;

import org.eclipse.core.runtime.Path;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RegisterRimKeyDialog extends TitleAreaDialog {

	private String rdkCSJPath;
	private String debugTokenCSJPath;
	private String pin;
	private String password;
	private boolean saveCredentials;
	private boolean generateDevCert;

	private Text rdkCSJPathText;
	private Text debugTokenCSJPathText;
	private Text pinText;
	private Text passwordText;
	private Text confirmPasswordText;
	private Button saveCredentialsButton;
	private Button generateDevCertButton;
	private DeveloperCertificateBlock developerCertificateBlock;
	private BarSignerTool barSigner;
	/**
	 * When true, rdkCSJPathText and confirmPasswordText are never created, and update skips
	 * reading them.
	 */
	private boolean rdkRegistered;
	private boolean showDevCert;

	public RegisterRimKeyDialog(Shell shell, BarSignerTool barSigner,
			boolean showDevCert) {
		super(shell);
		this.barSigner = barSigner;
		rdkRegistered = barSigner.isRIMKeyRegistered();
		this.showDevCert = showDevCert;
		developerCertificateBlock = new DeveloperCertificateBlock(
				barSigner.getSDK());
		// Seeds the certificate block from the stored preference, using an empty path when none is
		// stored.
		developerCertificateBlock
				.setDeveloperCertificatePath(BlackBerryTabletCorePlugin
						.getDefault().getPreferenceStore()
						.get("DEVELOPER_CERTIFICATE_PATH", //$NON-NLS-1$
								"")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite dialogParent) {

		Composite parent = new Composite(dialogParent, SWT.NONE);

		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTitle(Messages.RegisterRimKeyDialog_Title);
		setMessage(Messages.RegisterRimKeyDialog_Info);

		if (showDevCert) {
			Group group = new Group(parent, SWT.NONE);
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout());
			group.setText(Messages.AbstractSigningPreferencePage_DevelopmentCertificate);

			developerCertificateBlock.fillComposite(group);

			developerCertificateBlock.addListener(new Listener() {
				public void handleEvent(Event e) {
					update();
				}
			});
		}

		Composite composite;
		
		if(showDevCert){
			Group group = new Group(parent, SWT.NONE);
			group.setText(Messages.AbstractSigningPreferencePage_RIMCertificate);
			composite = group;
		} else {
			composite = new Composite(parent, SWT.NONE);
		}	

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Rows are label, text, browse button. Fields without a button span the last two columns
		// so each row stays three cells wide.
		composite.setLayout(new GridLayout(3, false));

		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				update();
			}
		};
		
		if (!rdkRegistered) {
			Label csjPathLabel = new Label(composite, SWT.NONE);
			csjPathLabel.setText(Messages.RegisterRimKeyDialog_Path);
	
			rdkCSJPathText = new Text(composite, SWT.BORDER);
			rdkCSJPathText.addModifyListener(modifyListener);
			rdkCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			Button browseButton = new Button(composite, SWT.NONE);
			browseButton.setText(Messages.RegisterRimKeyDialog_Browse);
			browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					browseForCSJ(rdkCSJPathText);
					update();
				}
			});
		}
		
		Label csjPathLabel = new Label(composite, SWT.NONE);
		csjPathLabel.setText(Messages.RegisterRimKeyDialog_debugTokenCSJPath);

		debugTokenCSJPathText = new Text(composite, SWT.BORDER);
		debugTokenCSJPathText.addModifyListener(modifyListener);
		debugTokenCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(Messages.RegisterRimKeyDialog_Browse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseForCSJ(debugTokenCSJPathText);
				update();
			}
		});

		Label pinLabel = new Label(composite, SWT.NONE);
		pinLabel.setText(Messages.RegisterRimKeyDialog_Pin);

		pinText = new Text(composite, SWT.BORDER);
		pinText.addModifyListener(modifyListener);
		pinText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pinText.setEchoChar('*');
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		pinText.setLayoutData(gd);
		pinText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				update();
			}
		});

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.CreatePasswordDialog_CSKPassword);

		passwordText = new Text(composite, SWT.BORDER);
		passwordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(gd);
		gd.horizontalSpan = 2;

		if (!rdkRegistered) {
			Label passwordConfirmLabel = new Label(composite, SWT.NONE);
			passwordConfirmLabel
					.setText(Messages.CreatePasswordDialog_ConfirmCSKPassword);

			confirmPasswordText = new Text(composite, SWT.BORDER);
			confirmPasswordText.addModifyListener(modifyListener);
			confirmPasswordText.setEchoChar('*');
			confirmPasswordText.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));

			gd = new GridData(GridData.FILL_HORIZONTAL);
			confirmPasswordText.setLayoutData(gd);
			gd.horizontalSpan = 2;
		}

		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton
				.setText(Messages.CreatePasswordDialog_SavePassword);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});

		generateDevCertButton = new Button(composite, SWT.CHECK);
		generateDevCertButton
				.setText(Messages.RegisterRimKeyDialog_automaticallyGenerateDevCertButtonLabel);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		generateDevCertButton.setLayoutData(gd);
		generateDevCertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});
		// Starts disabled. Only browseForCSJ on the RDK field can enable it.
		generateDevCertButton.setEnabled(false);

		// For a registered key, a CSK password already held by the persisted provider is filled in
		// with saving ticked, and the password and save flag are set directly because no listener
		// fires yet.
		if (rdkRegistered) {
			PersistedSigningCredentialsProvider credentialsProvider = new PersistedSigningCredentialsProvider();
			String cskCredentials = credentialsProvider.getCSKCredentials();

			if (cskCredentials != null) {
				passwordText.setText(cskCredentials);
				password = cskCredentials;
				saveCredentialsButton.setSelection(true);
				saveCredentials = true;
			}
		}

		// Added after the pre-fill so that setText does not call update while the button bar is
		// still missing. At that point getButton would return null and the enable call in update
		// would fail.
		passwordText.addModifyListener(modifyListener);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled and is only enabled by an update call that finds no error.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Reads every field on each call, so the getters reflect the latest edits even when validation
	 * fails.
	 */
	private void update() {
		String confirmPassword = null;

		debugTokenCSJPath = debugTokenCSJPathText.getText().trim();
		pin = pinText.getText().trim();
		password = passwordText.getText().trim();
		generateDevCert = generateDevCertButton.getSelection();

		if (!rdkRegistered) {
			rdkCSJPath = rdkCSJPathText.getText().trim();
			confirmPassword = confirmPasswordText.getText().trim();
		}

		String message = null;

		File debugTokenCSJFile = new File(debugTokenCSJPath);

		// Checks run in order and the first failure wins. For example, with a registered key, an
		// existing debug token file, PIN "1234" and password "abc", only the six-character rule
		// fails. The debug token path checks apply only when the key is already registered.
		if (debugTokenCSJPath == null || debugTokenCSJPath.length() == 0 && rdkRegistered)
			message = Messages.RegisterRimKeyDialog_noDebugTokenCSJSpecified;
		else if (pin == null || pin.length() == 0)
			message = Messages.RegisterRimKeyDialog_PinRequired;
		else if (!debugTokenCSJFile.exists() && rdkRegistered)
			message = Messages.RegisterRimKeyDialog_pathDoesNotExist;
		else if (password == null || password.length() == 0)
			message = Messages.CreatePasswordDialog_RequiredCSKPassword;
		else if (password.length() < 6)
			message = Messages.CreatePasswordDialog_Password6Chars;

		// Extra checks for an unregistered key: the RDK file must be given and exist, and the
		// confirmation must equal the password.
		if (message == null && !rdkRegistered) {
			File rdkCSJFile = new File(rdkCSJPath);

			if (rdkCSJPath == null || rdkCSJPath.length() == 0)
				message = Messages.RegisterRimKeyDialog_FileRequired;
			else if (!rdkCSJFile.exists())
				message = Messages.RegisterRimKeyDialog_FileIsNotCSJ;
			else if (confirmPassword == null || confirmPassword.length() == 0)
				message = Messages.CreatePasswordDialog_RequiredCSKPasswordConfirmation;
			else if (!confirmPassword.equals(password))
				message = Messages.CreatePasswordDialog_PasswordsDoNotMatch;
		}

		// The certificate status is queried only when no earlier error exists, the certificate
		// group is shown and automatic generation is not chosen. The status message becomes the
		// error text.
		if (message == null && showDevCert && !generateDevCert) {
			CertificateStatus certificateStatus = barSigner
					.getDeveloperCertificateStatus(developerCertificateBlock
							.getDeveloperCertificatePath());

			if (!certificateStatus.isOK())
				message = certificateStatus.getMessage();
		}

		setErrorMessage(message);

		getButton(IDialogConstants.OK_ID).setEnabled(message == null);
	}

	private void browseForCSJ(Text csjPathText) {
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] { "*.csj" }); //$NON-NLS-1$

		// Cancelling the file dialog returns null and leaves everything unchanged.
		dlg.setFilterPath(barSigner.getHostConfig().getLocalAppDir()
				.toOSString());

		String path = dlg.open();
		if (path != null) {
			csjPathText.setText(path);
			// For the RDK file, generation is offered and pre-selected only when a company name
			// can be read from the chosen file and no certificate exists at the default path.
			// Otherwise the checkbox is cleared and disabled.
			if(csjPathText == rdkCSJPathText) {
				File defaultDevCert = new File(barSigner.getDeveloperCertificateDefaultPath().toOSString());
				generateDevCert = barSigner
						.getCompanyName(Path.fromOSString(path)) != null
						&& !defaultDevCert.exists();
				generateDevCertButton.setSelection(generateDevCert);
				generateDevCertButton.setEnabled(generateDevCert);
			}
			update();
		}
	}

	public String getRDKCSJPath() {
		return rdkCSJPath;
	}

	public String getDebugTokenCSJPath() {
		return debugTokenCSJPath;
	}

	public String getPin() {
		return pin;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSaveCredentials() {
		return saveCredentials;
	}

	/**
	 * Read from the block rather than cached, so it reflects the block's current path.
	 */
	public String getDeveloperCertificatePath() {
		return developerCertificateBlock.getDeveloperCertificatePath();
	}

	public boolean isGenerateDevCert() {
		return generateDevCert;
	}
}
