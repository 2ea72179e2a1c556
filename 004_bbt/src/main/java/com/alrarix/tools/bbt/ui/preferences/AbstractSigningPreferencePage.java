/*
 * A workbench preference page for signing: it shows the active developer certificate and whether
 * the RIM key is registered, lets the user create or pick a .p12 certificate, register or delete
 * that key, and manage debug tokens through a DebugTokensBlock. A BarSigner supplied by the
 * subclass answers every status query and does the create, register and delete work, with the long
 * calls run inside a ProgressMonitorDialog. The active certificate path is a field that init loads
 * from the core plugin preferences and performApply writes back. Each action that can change
 * signing state ends in updateUIContents, which rewrites the labels, enables or disables the
 * controls and fills the message area.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSigner;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public abstract class AbstractSigningPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Starts as the stored preference, or an empty string if none is stored, and changes only when
	 * a certificate is picked in the file dialog or created without error.
	 */
	private String activeDeveloperCertificatePath;
	/**
	 * Shows either emptyComposite or infoComposite inside infoStackComposite; updateUIContents
	 * picks one by whether there is a message to show.
	 */
	private StackLayout stack;
	private Composite mainComposite;
	private Composite infoStackComposite;
	private Composite infoComposite;
	private Composite emptyComposite;
	private Label infoImage;
	private Text infoMessage;
	private Label developerCertificatePathLabel;
	private Label rimKeyRegisteredLabel;
	private Label developerCertificateNameLabel;


	private Button registerKeyButton;
	/**
	 * Field initializers run before the constructor body, so the signer already exists when the
	 * constructor hands it to the debug token manager.
	 */
	private BarSigner barSigner = getBarSigner();
	private Link signingForgotPasswordLink;
	private Button createNewCertificateButton;
	private Button selectActiveCertificateButton;
	private DebugTokensBlock debugTokensBlock;
	/**
	 * Holds the same shared INSTANCE that performApply saves; it is also passed to the
	 * DebugTokensBlock.
	 */
	private IDebugTokenManager debugTokenManager;
	
	public AbstractSigningPreferencePage() {
		// Every new page instance re-initializes the shared singleton with its own signer before
		// keeping a reference to it.
		IDebugTokenManager.INSTANCE.initialize(barSigner);
		debugTokenManager=IDebugTokenManager.INSTANCE;
	}

	@Override
	protected Control createContents(Composite parent) {
		// Builds the page top to bottom: certificate group, RIM key group, debug token group, then
		// the message stack. updateUIContents must come last because it writes into every label,
		// button and block created here.
		mainComposite = new Composite(parent, SWT.NONE);

		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.setLayout(new GridLayout());

		createDevelopmentCertificateArea(mainComposite);
		createRIMCertificateArea(mainComposite);
		debugTokensBlock = new DebugTokensBlock(debugTokenManager);
		Group debugTokens = new Group(mainComposite,SWT.NONE);
		debugTokens.setLayoutData(new GridData(GridData.FILL_BOTH));
		debugTokens.setLayout(new GridLayout());
		debugTokens.setText(Messages.AbstractSigningPreferencePage_debugTokens);

		
		debugTokensBlock.fillComposite(debugTokens);
		stack = new StackLayout();
		infoStackComposite = new Composite(mainComposite, SWT.NONE);
		infoStackComposite.setLayout(stack);
		infoStackComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		emptyComposite = new Composite(infoStackComposite, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		emptyComposite.setLayout(gl);

		infoComposite = new Composite(infoStackComposite, SWT.NONE);
		// Two columns: the severity icon on the left and the wrapping read-only message text on
		// the right.
		infoComposite.setLayout(new GridLayout(2, false));
		infoImage = new Label(infoComposite, SWT.NONE);

		infoMessage = new Text(infoComposite, SWT.READ_ONLY | SWT.WRAP);
		infoMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.BEGINNING));

		updateUIContents();
		return mainComposite;
	}

	private void createDevelopmentCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		group.setText(Messages.AbstractSigningPreferencePage_DevelopmentCertificate);

		developerCertificatePathLabel = new Label(group, SWT.NONE);
		developerCertificatePathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		developerCertificateNameLabel = new Label(group, SWT.NONE);
		developerCertificateNameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite buttonsComposite = new Composite(group, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonsComposite.setLayout(new GridLayout(2, false));

		createNewCertificateButton = new Button(buttonsComposite, SWT.NONE);
		createNewCertificateButton.setText(Messages.AbstractSigningPreferencePage_CreateCertificate);
		createNewCertificateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewDeveloperCertificate();
			}
		});

		selectActiveCertificateButton = new Button(buttonsComposite, SWT.NONE);
		selectActiveCertificateButton.setText(Messages.AbstractSigningPreferencePage_SelectCertificate);
		selectActiveCertificateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectActiveDeveloperCertificate();
			}
		});
	}

	protected void selectActiveDeveloperCertificate() {
		// The dialog opens in the signer's local storage directory and filters to .p12 files. It
		// returns null on cancel, which leaves the path and the UI untouched; the chosen file is
		// not checked here, since updateUIContents reports its status.
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] { "*.p12" }); //$NON-NLS-1$
		dlg.setFilterPath(barSigner.getLocalStorageDir().getAbsolutePath());
		String path = dlg.open();
		if (path != null) {
			activeDeveloperCertificatePath = path;
			updateUIContents();
		}
	}

	protected void createNewDeveloperCertificate() {
		// The dialog only gathers path, name, password and the save flag. The actual creation runs
		// below in a forked, non-cancelable progress run.
		final CreateDevelopmentCertificateDialog dlg = new CreateDevelopmentCertificateDialog(getShell(), barSigner);
		if (dlg.open() == Window.OK) {
			ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(getShell());
			// A one-element array lets the anonymous runnable pass its result back, because
			// captured locals must be final. It starts as OK and keeps that value unless the
			// runnable or a catch replaces it.
			final IStatus[] status = new IStatus[] { Status.OK_STATUS };
			try {
				progressDlg.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
						status[0] = barSigner.createDeveloperCertificate(dlg.getCertificatePath(), dlg.getDeveloperName(), dlg.getPassword(), dlg.isSaveCredentials(), monitor);
					}
				});
			} catch (InvocationTargetException e) {
				// Turns an exception thrown inside the runnable into an ERROR status, so it
				// reaches the same error dialog as a failure status returned by the signer.
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getTargetException().getLocalizedMessage(), e.getTargetException()); //$NON-NLS-1$
			} catch (InterruptedException e) {
			}

			if (!status[0].isOK()) {
				MessageDialog.openError(getShell(), Messages.AbstractSigningPreferencePage_ErrorCreatingCertificate, status[0].getMessage());
			} else {
				// The new certificate becomes active only after a successful creation; on error
				// the previous path stays.
				activeDeveloperCertificatePath = dlg.getCertificatePath();
				updateUIContents();
			}
		}
	}

	/**
	 * INFO, WARNING and ERROR map to the standard JFace dialog images, and any other severity such
	 * as OK gives null. This page only ever asks for WARNING.
	 */
	private static Image getImageForSeverity(int severity) {
		Image result = null;
		switch (severity) {
		case IStatus.INFO:
			result = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			break;
		case IStatus.WARNING:
			result = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			break;
		case IStatus.ERROR:
			result = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			break;
		}
		return result;
	}

	private void createRIMCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		group.setText(Messages.AbstractSigningPreferencePage_RIMCertificate);

		rimKeyRegisteredLabel = new Label(group, SWT.NONE);
		rimKeyRegisteredLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		registerKeyButton = new Button(group, SWT.NONE);
		registerKeyButton.setText(Messages.AbstractSigningPreferencePage_Register);

		registerKeyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The refresh runs whatever the helper's outcome, so the labels show whatever key
				// state the signer reports afterwards.
				SigningUIUtils.createAndRegisterRIMKey(getShell(), barSigner);
				updateUIContents();
			}
		});

		signingForgotPasswordLink = new Link(group, SWT.NONE);
		signingForgotPasswordLink.setText(Messages.AbstractSigningPreferencePage_0);
		signingForgotPasswordLink.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Deletes the RIM key only after confirmation, using the same progress-run and
				// status-array pattern as certificate creation. On success the page refreshes so
				// the registered label and the buttons match the key's new state.
				boolean confirm = MessageDialog.openConfirm(rimKeyRegisteredLabel.getShell(), Messages.AbstractSigningPreferencePage_1, Messages.AbstractSigningPreferencePage_2);
				if (confirm) {
					ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(getShell());
					final IStatus[] status = new IStatus[] { Status.OK_STATUS };
					try {
						progressDlg.run(true, false, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
								status[0] = barSigner.deleteRIMKey(monitor);
							}
						});
					} catch (InvocationTargetException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getTargetException().getLocalizedMessage(), e1.getTargetException()); //$NON-NLS-1$
					} catch (InterruptedException e1) {
					}

					if (!status[0].isOK()) {
						MessageDialog.openError(getShell(), Messages.AbstractSigningPreferencePage_3, status[0].getMessage());
					} else {
						updateUIContents();
					}
				}
			}
		});
	}

	private void updateUIContents() {

		// Asks the signer for the certificate status of the active path, which may be the empty
		// string, and for the key state. isRIMKeyRegistered is only called when the key exists,
		// because of the short-circuit.
		CertificateStatus devKeyStatus = barSigner.getDeveloperCertificateStatus(activeDeveloperCertificatePath);
		boolean rimKeyExists = barSigner.doesRIMKeyExist();
		boolean rimKeyIsRegistered = rimKeyExists && barSigner.isRIMKeyRegistered();

		// Blank when the status carries no certificate; otherwise the subject DN's name is shown
		// as the publisher name.
		String developerName = (devKeyStatus.getCertificate() == null) ? "" : devKeyStatus.getCertificate().getSubjectDN().getName(); //$NON-NLS-1$

		developerCertificatePathLabel.setText(Messages.AbstractSigningPreferencePage_Path + activeDeveloperCertificatePath);
		developerCertificateNameLabel.setText(Messages.AbstractSigningPreferencePage_PublisherName + developerName);
		rimKeyRegisteredLabel.setText(Messages.AbstractSigningPreferencePage_Registered + (rimKeyIsRegistered ? Messages.AbstractSigningPreferencePage_Yes : Messages.AbstractSigningPreferencePage_No));

		String message = ""; //$NON-NLS-1$

		IStatus signingToolsStatus = barSigner.doSigningToolsExist();
		// Missing signing tools override any other message and disable every action except
		// selecting a certificate, which is never disabled.
		if (!signingToolsStatus.isOK()) {
			message = signingToolsStatus.getMessage();
			createNewCertificateButton.setEnabled(false);
			registerKeyButton.setEnabled(false);
			signingForgotPasswordLink.setEnabled(false);
			debugTokensBlock.setEnabled(false);
		} else {
			// Only the first problem in the order certificate, key missing, key not registered is
			// shown. For example, a valid certificate with an unregistered key shows the
			// not-registered message, enables the register button, and disables both the link and
			// the debug tokens.
			if (!devKeyStatus.isOK()) {
				message = devKeyStatus.getMessage();
			} else if (!rimKeyExists) {
				message = Messages.AbstractSigningPreferencePage_YouHaveNotCreateLLKey;
			} else if (!rimKeyIsRegistered) {
				message = Messages.AbstractSigningPreferencePage_YouHaveNotRegisteredLLKey;
			}

			createNewCertificateButton.setEnabled(true);
			registerKeyButton.setEnabled(!rimKeyIsRegistered);

			// The link needs both a valid certificate and a registered key; debug tokens need only
			// the registered key.
			signingForgotPasswordLink.setEnabled(devKeyStatus.isOK() && rimKeyIsRegistered);
			debugTokensBlock.setEnabled(rimKeyIsRegistered);
		}
		infoMessage.setText(message);
		// Any non-empty message gets the warning icon, whatever severity its source status had.
		infoImage.setImage(message.length() == 0 ? null : getImageForSeverity(IStatus.WARNING));
		stack.topControl = message.length() == 0 ? emptyComposite : infoComposite;
		// The layout is recomputed so that changed label text and the swapped stack panel are
		// sized again.
		mainComposite.layout();
	}

	@Override
	public void init(IWorkbench workbench) {
		// Hides the Restore Defaults and Apply buttons, so saving happens through performOk, which
		// calls performApply.
		noDefaultAndApplyButton();
		// Reads the same key performApply writes, defaulting to an empty string.
		activeDeveloperCertificatePath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void performApply() {
		IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", activeDeveloperCertificatePath); //$NON-NLS-1$
		try {
			// Flushing writes the preference to the backing store. A failure is only logged, and
			// performOk still returns true, so the page closes anyway.
			preferenceStore.flush();
		} catch (BackingStoreException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}
		// Debug token settings are saved after the certificate path whether or not the flush
		// succeeded.
		IDebugTokenManager.INSTANCE.saveSettings();
	}

	@Override
	public boolean performOk() {
		performApply();
		return true;
	}

	/**
	 * Subclasses supply the signer. It is called once per page instance, during field
	 * initialization, before the constructor body runs.
	 */
	protected abstract BarSigner getBarSigner();

}
