/*
 * Builds a preference page for signing setup, with groups for the signing key's registration, the
 * developer certificate, backup and restore, and debug tokens, plus an info strip for one message
 * at a time. Every button, link, block edit, SDK change and outside change to the certificate path
 * ends in updateUIContents. That method re-validates the SDK, enables or disables controls and
 * picks the message to show. The sdk field and the core preference store key
 * "DEVELOPER_CERTIFICATE_PATH" are the shared state; performApply writes that key, and the
 * applyingPreferences flag keeps the page's own writes from echoing back. Listeners are added in
 * the constructor and removed in dispose, and updateUIContents relies on the widgets that
 * createContents builds.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.ui.Activator;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Signing Preference Page
 */
public class SigningPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Layout of infoStackComposite; updateUIContents sets its topControl to emptyComposite when
	 * there is no message and to infoComposite otherwise.
	 */
	private StackLayout stack;
	private Composite mainComposite;

	/**
	 * Info strip: infoComposite holds a warning icon beside a read-only wrapping text, and
	 * emptyComposite is the blank alternative.
	 */
	private Composite infoStackComposite;
	private Composite infoComposite;
	private Composite emptyComposite;
	private Label infoImage;
	private Text infoMessage;

	/**
	 * Shows the Registered caption followed by Yes or No; it is only rewritten while the SDK
	 * validates, so otherwise it keeps its last text.
	 */
	private Label rimKeyRegisteredLabel;
	private Button registerKeyButton;
	private Link unregisterLink;
	private Button backupButton;
	private Button restoreButton;

	private DebugTokensBlock debugTokensBlock;
	private DeveloperCertificateBlock developerCertificateBlock;

	/**
	 * Current default SDK, which can be null; updateUIContents then shows the not-initialized
	 * message and disables every action control.
	 */
	private IBlackBerryTabletSDKDescriptor sdk;
	
	/**
	 * True only while performApply runs, so the change event raised by its own put is not applied
	 * to the block a second time.
	 */
	private boolean applyingPreferences = false;
	
	private IBlackBerryTabletSDKDescriptor.IRegistryListener registryListener = new IBlackBerryTabletSDKDescriptor.IRegistryListener() {
		@Override
		public void sdkChanged(ISDKKind kind) {
			// Re-fetches the default SDK and hands it to the certificate block before refreshing,
			// so validation and certificate checks use the new SDK.
			sdk = IRegistry.INSTANCE.getSDK(null, null);
			developerCertificateBlock.setSDK(sdk);
			updateUIContents();
		}
	};
	
	//Update certificate path in case it was changed outside this page
	private IPreferenceChangeListener preferenceListener = new IPreferenceChangeListener() {
		@Override
		public void preferenceChange(final PreferenceChangeEvent event) {
			// Only the certificate path key matters here, and changes made by this page's own
			// apply are skipped.
			if (!applyingPreferences && "DEVELOPER_CERTIFICATE_PATH".equals(event.getKey())) {
				// The update is posted to the display thread because SWT widgets may only be
				// touched there and the event can arrive on another thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						developerCertificateBlock.setDeveloperCertificatePath((String)event.getNewValue());
						updateUIContents();
					}
				});
			}
		}		
	};


	public SigningPreferencePage() {
		// The SDK is fetched first because DeveloperCertificateBlock is built with it.
		sdk = IRegistry.INSTANCE.getSDK(null, null);
		IRegistry.INSTANCE.addListener(registryListener);
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().addPreferenceChangeListener(preferenceListener);
		developerCertificateBlock = new DeveloperCertificateBlock(sdk);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		// Mirrors the constructor's registrations, so the registry and store stop calling into a
		// disposed page.
		IRegistry.INSTANCE.removeListener(registryListener);
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().removePreferenceChangeListener(preferenceListener);
		super.dispose();
	}

	@Override
	protected Control createContents(Composite parent) {
		// The call order below fixes the vertical order of the groups; only the debug tokens group
		// grabs extra vertical space.
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainComposite.setLayout(new GridLayout());

		Link setupLink = new Link(mainComposite, SWT.NONE);
		setupLink.setText(Messages.SigningPreferencePage_setupWizardLink);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 300;
		setupLink.setLayoutData(gd);
		setupLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wizard may change keys, certificate or SDK, so the page is refreshed when it
				// returns.
				SetupWizardUtil.openSetupWizard(getShell(), sdk, true, true);
				updateUIContents();
			}
		});

		createRIMCertificateArea(mainComposite);
		createDevelopmentCertificateArea(mainComposite);
		createBackupAndRestoreArea(mainComposite);

		debugTokensBlock = new DebugTokensBlock();
		Group debugTokens = new Group(mainComposite, SWT.NONE);
		debugTokens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		debugTokens.setLayout(new GridLayout());
		debugTokens.setText(Messages.AbstractSigningPreferencePage_debugTokens);
		debugTokensBlock.fillComposite(debugTokens);

		stack = new StackLayout();
		// Two stacked children share the same space, and only the top one is visible.
		infoStackComposite = new Composite(mainComposite, SWT.NONE);
		infoStackComposite.setLayout(stack);
		infoStackComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		emptyComposite = new Composite(infoStackComposite, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Zero spacing and margins keep the blank child as short as possible when no message is
		// shown.
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		emptyComposite.setLayout(gl);
		infoComposite = new Composite(infoStackComposite, SWT.NONE);
		infoComposite.setLayout(new GridLayout(2, false));
		infoImage = new Label(infoComposite, SWT.NONE);
		infoMessage = new Text(infoComposite, SWT.READ_ONLY | SWT.WRAP);
		infoMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Runs last because it dereferences every widget created above.
		updateUIContents();

		return mainComposite;
	}

	private void createDevelopmentCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setLayout(new GridLayout());
		group.setText(Messages.AbstractSigningPreferencePage_DevelopmentCertificate);

		developerCertificateBlock.fillComposite(group);
		
		// Each change in the block is written to the store at once, since init hides the Apply
		// button and this is the only way edits reach the store before OK.
		developerCertificateBlock.addListener(new Listener() {
			@Override
			public void handleEvent(Event e) {
				performApply();
				updateUIContents();				
			}
		});
	}

	/**
	 * Maps an IStatus severity to the matching JFace dialog image; OK, CANCEL and any unlisted
	 * value give null. Here it is only called with WARNING.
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

		case IStatus.CANCEL:
		case IStatus.OK:
			break;
		}
		return result;
	}

	private void createRIMCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setLayout(new GridLayout());
		group.setText(Messages.AbstractSigningPreferencePage_RIMCertificate);

		rimKeyRegisteredLabel = new Label(group, SWT.NONE);
		rimKeyRegisteredLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		registerKeyButton = new Button(group, SWT.NONE);
		registerKeyButton.setText(Messages.AbstractSigningPreferencePage_Register);
		registerKeyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//register the key
				SigningUIUtils.createAndRegisterRIMKey(getShell(), sdk.getBarSigner(), false);
				// Refreshes so the Registered label and button states reflect the outcome of
				// registration.
				updateUIContents();
			}
		});

		unregisterLink = new Link(group, SWT.NONE);
		unregisterLink.setText(Messages.AbstractSigningPreferencePage_0);
		unregisterLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(rimKeyRegisteredLabel.getShell(),
						Messages.AbstractSigningPreferencePage_1,
						Messages.AbstractSigningPreferencePage_2,
						Messages.SigningPreferencePage_unregisterButton);
				// The key is only deleted after the user confirms in the warning dialog.
				boolean confirm = dlg.open() == Window.OK ;
				if (confirm) {
					ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(getShell());
					// Starts as OK; it is replaced by an error status when the deletion throws.
					final IStatus[] status = new IStatus[] {Status.OK_STATUS};
					try {
						// run(true, false, ...) executes the deletion on a worker thread in a
						// non-cancelable dialog, and deleteRIMKey reports progress to that
						// dialog's monitor.
						progressDlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								status[0] = sdk.getBarSigner().deleteRIMKey(monitor);
							}
						});
					}
					catch (InvocationTargetException e1) {
						// An exception thrown by the deletion is turned into an ERROR status, so
						// it reaches the same error path as a failing returned status.
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					}
					catch (InterruptedException e1) {
						// ignored
					}
					// On failure only the error is shown and the page is not refreshed; on success
					// the page refreshes to show the key as unregistered.
					if (!status[0].isOK()) {
						MessageDialog.openError(getShell(), Messages.AbstractSigningPreferencePage_3, status[0].getMessage());
					} else {
						updateUIContents();
					}
				}
			}
		});
	}
	
	private void createBackupAndRestoreArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.SigningPreferencePage_backupAndRestoreGroupTitle);

		Label description = new Label(group, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spanning two rows lets the backup and restore buttons stack in the second column beside
		// the text.
		gd.verticalSpan = 2;
		gd.widthHint = 300;
		description.setLayoutData(gd);
		description.setText(Messages.SigningPreferencePage_backupAndRestoreDescription);

		backupButton = new Button(group, SWT.NONE);
		backupButton.setText(Messages.SigningPreferencePage_backupButton);
		backupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
				dlg.setText(Messages.SigningPreferencePage_backupFileNameDialog);
				// With overwrite set, the save dialog asks for confirmation before returning an
				// existing file's path.
				dlg.setOverwrite(true);
				dlg.setFilterExtensions(new String[] { "*.zip" });

				String path = dlg.open();
				if (path != null) {
					// Unlike the unregister case, this slot starts as null and is filled when
					// the runnable finishes or fails.
					final IStatus[] status = new IStatus[1];
					ProgressMonitorDialog pmdlg = new ProgressMonitorDialog(restoreButton.getShell());
					try {
						pmdlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Backup gets a NullProgressMonitor, so the progress dialog shows
								// no step progress from it.
								status[0] = sdk.getBarSigner().backup(Path.fromOSString(path), new NullProgressMonitor());
							}
						});
					}
					catch (InvocationTargetException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					}
					catch (InterruptedException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getLocalizedMessage(), e1);
					}

					// The page is refreshed before any error dialog, so it reflects the current
					// state even after a failed backup.
					updateUIContents();

					if (!status[0].isOK()) {
						ErrorDialog.openError(backupButton.getShell(), Messages.SigningPreferencePage_backupFailedDlgTitle, status[0].getMessage(), status[0]);
					}
				}
			}
		});

		restoreButton = new Button(group, SWT.NONE);
		restoreButton.setText(Messages.SigningPreferencePage_restoreButton);
		restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The registration check is short-circuited, so isRIMKeyRegistered is only asked
				// when a key exists.
				boolean rimKeyExists = sdk.getBarSigner().doesRIMKeyExist();
				boolean rimKeyIsRegistered = (rimKeyExists && sdk.getBarSigner().isRIMKeyRegistered());
				if (rimKeyIsRegistered) {
					DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(getShell(),
							Messages.SigningPreferencePage_restoreWarningTitle,
							Messages.SigningPreferencePage_restoreWarningText, 
							Messages.SigningPreferencePage_restoreWarningProceedButton);
					// Cancelling the warning aborts before the file dialog opens.
					if (dlg.open() != Window.OK) {
						return;
					}
				}
				
				// With no style given the dialog is an open dialog, so the user picks an existing
				// archive.
				FileDialog dlg = new FileDialog(restoreButton.getShell());
				dlg.setFilterExtensions(new String[] { "*.zip" });
				dlg.setText(Messages.SigningPreferencePage_restoreDialogTitle);
				String path = dlg.open();
				if (path != null) {
					final IStatus[] status = new IStatus[1];
					ProgressMonitorDialog pmdlg = new ProgressMonitorDialog(restoreButton.getShell());
					try {
						pmdlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								status[0] = sdk.getBarSigner().restore(Path.fromOSString(path), true, new NullProgressMonitor());
							}
						});
					}
					catch (InvocationTargetException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					}
					catch (InterruptedException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getLocalizedMessage(), e1);
					}

					// The block is reloaded from the store rather than from its own state, so the
					// checks below see the stored path after restore; this happens on failure as
					// well.
					developerCertificateBlock.setDeveloperCertificatePath(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""));
					updateUIContents();

					if (!status[0].isOK()) {
						ErrorDialog.openError(backupButton.getShell(), Messages.SigningPreferencePage_restoreFailedDlgTitle, status[0].getMessage(), status[0]);
					}
				}
			}
		});
	}

	/**
	 * Derives one message and the enabled states. For example, with a valid SDK and certificate
	 * and a key that exists but is not registered, the not-registered message is shown; Register
	 * and Restore are enabled while Unregister and Backup are disabled. With everything in order
	 * the message is empty and the blank child is shown.
	 */
	private void updateUIContents() {
		String message = null;
		if (sdk == null) {
			message = Messages.SigningPreferencePage_sdkNotInitialized;
		} else {
			IStatus status = sdk.getValidator().validate();
			if (!status.isOK()) {
				message = status.getMessage();
			}
		}
		if (message != null) {
			developerCertificateBlock.setEnabled(false);
			registerKeyButton.setEnabled(false);
			unregisterLink.setEnabled(false);
			debugTokensBlock.setEnabled(false);
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
		} else {
			boolean rimKeyExists = sdk.getBarSigner().doesRIMKeyExist();
			// The registration query is skipped when no key exists.
			boolean rimKeyIsRegistered = (rimKeyExists && sdk.getBarSigner().isRIMKeyRegistered());
			rimKeyRegisteredLabel.setText(Messages.AbstractSigningPreferencePage_Registered + (rimKeyIsRegistered ? Messages.AbstractSigningPreferencePage_Yes : Messages.AbstractSigningPreferencePage_No));

			CertificateStatus devKeyStatus = sdk.getBarSigner().getDeveloperCertificateStatus(developerCertificateBlock.getDeveloperCertificatePath());
			// Checks run in priority order: certificate status, then key existence, then
			// registration; only the first failure is shown.
			if (!devKeyStatus.isOK()) {
				message = devKeyStatus.getMessage();
			} else if (!rimKeyExists) {
				message = Messages.AbstractSigningPreferencePage_YouHaveNotCreateLLKey;
			} else if (!rimKeyIsRegistered) {
				message = Messages.AbstractSigningPreferencePage_YouHaveNotRegisteredLLKey;
			} else {
				// Empty rather than null, so message is never null past this point and the length
				// checks below work.
				message = ""; //$NON-NLS-1$
			}

			developerCertificateBlock.setEnabled(true);
			registerKeyButton.setEnabled(!rimKeyIsRegistered);
			// Unregister needs both a valid certificate and a registered key.
			unregisterLink.setEnabled(devKeyStatus.isOK() && rimKeyIsRegistered);
			debugTokensBlock.setEnabled(true);
			backupButton.setEnabled(rimKeyIsRegistered);
			restoreButton.setEnabled(true);
		}
		infoMessage.setText(message);
		// Every non-empty message gets the warning icon, whatever its source, including the
		// not-initialized SDK case.
		infoImage.setImage(message.length() == 0 ? null : getImageForSeverity(IStatus.WARNING));
		stack.topControl = message.length() == 0 ? emptyComposite : infoComposite;
		debugTokensBlock.refresh();
		// Re-layout is needed because the label text, message text and visible stack child may all
		// have changed.
		mainComposite.layout();
	}

	@Override
	public void init(IWorkbench workbench) {
		// Hides Restore Defaults and Apply; init runs before createContents, so the buttons are
		// never created.
		noDefaultAndApplyButton();
		// initialize UI from the preference store
		developerCertificateBlock.setDeveloperCertificatePath(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""));
	}
	
	@Override
	protected void performApply() {
		// The flag is cleared only after the put and flush, so events fired in between are ignored
		// by the listener.
		applyingPreferences = true;
		//perform the apply: update the preference store values
		IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		//store the developer certificate path from the certificate block
		preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", developerCertificateBlock.getDeveloperCertificatePath());
		//flush preference store to immediately persist changes
		try {
			// A failed flush is logged rather than rethrown, so saving the debug token settings
			// below still happens.
			preferenceStore.flush();
		} catch (BackingStoreException e) {
			//Failed to flush preference store
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e));
		}
		IDebugTokenManager.INSTANCE.saveSettings();
		applyingPreferences = false;
	}

	@Override
	public boolean performOk() {
		performApply();
		// Always returns true, so the page closes even when the flush failed.
		return true;
	}

}
