/*
 * Builds the signing section of a preference page: a message area, a BBID token area, a RIM key
 * registration area, a developer-certificate section, backup and restore buttons, and a
 * debug-token section. The constructor reads the current SDK and certificate path and registers
 * listeners on the SDK registry, the core preference store and the signing event manager, and
 * these listeners are removed when the main composite is disposed. updateUIContents is the one
 * refresh point: it reads the bar signer's state, sets which controls are visible and enabled, and
 * picks the message to show. It reads widget fields, so it relies on createContents having built
 * them first. performApply writes the certificate path back to the preference store and sets
 * applyingPreferences so that the preference listener skips that change.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistryListener;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.DebugTokensBlock.DebugTokenBlockEvent;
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
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This block manages signing-related settings for BlackBerry development.
 *
 */
@SuppressWarnings({ "nls", "restriction" })
public class SigningBlock {

	// Captured in createContents; signingListener checks it for null, so download events that
	// arrive before any UI exists trigger no refresh.
	private Shell shell;

	// Shows exactly one of emptyComposite or infoComposite; updateUIContents picks between them by
	// whether the message is empty.
	private StackLayout infoStack;
	private Composite mainComposite;

	private Composite infoStackComposite;
	private Composite infoComposite;
	private Composite emptyComposite;
	private Composite bbidBlockComposite;
	private Group bbidGroup;
	// The RIM certificate group, kept so updateUIContents can show it only for a legacy
	// registration.
	private Composite legacyRegistrationComposite;
	private Label infoImage;
	private Label infoMessage;
	private Label rimKeyRegisteredLabel;
	private Label bbidCompleteLabel;
	private Composite bbidCompleteComposite;
	private Composite bbidRemoveComposite;
	private Label bbidDescriptionLabel;
	@SuppressWarnings("unused")
	private Link bbidRemoveLink;
	@SuppressWarnings("unused")
	private Label bbidRemoveCommentLabel;
	private Link unregisterLink;
	private Button backupButton;
	private Button restoreButton;

	private DebugTokensBlock debugTokensBlock;
	private DeveloperCertificateBlock developerCertificateBlock;

	// Refreshed by registryListener on each SDK change; updateUIContents treats null as an
	// uninitialized SDK and disables the dependent controls.
	private IBlackBerryTabletSDKDescriptor sdk;

	// True only while performApply is writing the certificate path, so preferenceListener skips
	// changes made while it is set.
	private boolean applyingPreferences = false;

	// Re-reads the SDK from the registry, hands it to the certificate block, then rebuilds the UI
	// state from it.
	private IRegistryListener registryListener = new IRegistryListener() {
		public void sdkChanged(ISDKKind kind) {
			sdk = IRegistry.INSTANCE.getSDK(null, null);
			developerCertificateBlock.setSDK(sdk);
			updateUIContents();
		}
	};

	// Reacts only to the DEVELOPER_CERTIFICATE_PATH key, and only to changes not made by
	// performApply, so another writer's change reaches the certificate block.
	private IPreferenceChangeListener preferenceListener = new IPreferenceChangeListener() {
		public void preferenceChange(final PreferenceChangeEvent event) {
			if (!applyingPreferences
					&& "DEVELOPER_CERTIFICATE_PATH".equals(
							event.getKey())) {
				// handle the change on the UI thread
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						developerCertificateBlock.setDeveloperCertificatePath(
								(String) event.getNewValue());
						updateUIContents();
					}
				});
			}
		}
	};

	private ISigningListener signingListener = new ISigningListener() {
		// The status is not examined; the refresh re-reads the registration state from the bar
		// signer, so a failed download simply leaves the UI as it was.
		public void bbidTokenDownloadComplete(final IStatus status) {
			if (shell != null) {
				shell.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						updateUIContents();
					}
				});
			}
		}
	};

	/**
	 * The default constructor
	 */
	public SigningBlock() {
		// Listeners are registered here rather than in createContents, so they stay attached for
		// the block's lifetime until dispose runs.
		sdk = IRegistry.INSTANCE.getSDK(null, null);
		IRegistry.INSTANCE.addListener(registryListener);
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
				.addPreferenceChangeListener(preferenceListener);

		SigningEventManager.INSTANCE.addListener(signingListener);
		developerCertificateBlock = new DeveloperCertificateBlock(sdk);
		// Seeds the certificate block with the stored path, or an empty string when the key is
		// unset.
		developerCertificateBlock.setDeveloperCertificatePath(BlackBerryTabletCorePlugin.getDefault()
				.getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""));
	}

	// Runs from the main composite's dispose listener and unregisters all three listeners, so the
	// registry, preference store and event manager stop calling into this block and its disposed
	// widgets.
	private void dispose() {
		IRegistry.INSTANCE.removeListener(registryListener);
		BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
				.removePreferenceChangeListener(preferenceListener);
		SigningEventManager.INSTANCE.removeListener(signingListener);
	}

	/**
	 * Creates the UI for this block.
	 *
	 * @param parent
	 * @return top-level control that was created
	 */
	public Control createContents(Composite parent) {
		// main composite
		shell = parent.getShell();
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.setLayout(new GridLayout());

		mainComposite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}

		});

		// composite to show various information to the user
		infoStack = new StackLayout();
		// The stack composite holds both message pages; only its topControl is laid out and shown.
		infoStackComposite = new Composite(mainComposite, SWT.NONE);
		infoStackComposite.setLayout(infoStack);
		infoStackComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL));

		// create the composite that we put on top of the information stack
		// when no user messages come into play
		emptyComposite = new Composite(infoStackComposite, SWT.NONE);
		// Zero vertical margins and spacing keep the empty page from taking height when there is
		// no message.
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		emptyComposite.setLayout(gl);

		// create the information composite that we put on top of the
		// information stack when there are user messages
		infoComposite = new Composite(infoStackComposite, SWT.NONE);
		infoComposite.setLayout(new GridLayout(2, false));

		infoImage = new Label(infoComposite, SWT.NONE);

		infoMessage = new Label(infoComposite, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// The width hint lets the wrapping label wrap at a fixed width instead of stretching the
		// page to fit the whole message.
		gd.widthHint = 300;
		infoMessage.setLayoutData(gd);

		Link setupLink = new Link(mainComposite, SWT.NONE);
		setupLink.setText(Messages.SigningPreferencePage_setupWizardLink);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		setupLink.setLayoutData(gd);
		setupLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wizard may change signing state, so the UI is refreshed unless it was
				// cancelled; the dispose check skips refreshing widgets that are already gone.
				int ret = SetupWizardUtil.openSetupWizard(parent.getShell(), sdk,
						true, true);
				if (ret != Window.CANCEL) {
					if (!parent.isDisposed())
						updateUIContents();
				}
			}
		});

		// create the BlackBerry ID controls
		createBlackBerryIDArea(mainComposite);

		// Returned group is kept so its visibility can be toggled by updateUIContents.
		legacyRegistrationComposite = createRIMCertificateArea(mainComposite);

		// create the development certificate controls
		createDevelopmentCertificateArea(mainComposite);

		createBackupAndRestoreArea(mainComposite);

		// create the debug tokens block
		debugTokensBlock = new DebugTokensBlock();
		debugTokensBlock.setSigningBlock(this);
		// Only CREATE, RENEW and EDIT events trigger a refresh; any other event from the debug
		// tokens block is ignored here.
		debugTokensBlock
				.addListener(new com.alrarix.tools.bbt.internal.ui.preferences.DebugTokensBlock.Listener() {

					@Override
					public void handleEvent(DebugTokenBlockEvent event) {
						// refresh the UI in response to an relevant event in
						// the
						// DebugTokensBlock, for example a new debug token was
						// created.
						if (DebugTokenBlockEvent.CREATE.equals(event)
								|| DebugTokenBlockEvent.RENEW.equals(event)
								|| DebugTokenBlockEvent.EDIT.equals(event)) {
							updateUIContents();
						}
					}
				});

		Group debugTokens = new Group(mainComposite, SWT.NONE);
		// FILL_BOTH lets the debug tokens group take the remaining vertical space of the page.
		debugTokens.setLayoutData(new GridData(GridData.FILL_BOTH));
		debugTokens.setLayout(new GridLayout());
		debugTokens
				.setText(Messages.AbstractSigningPreferencePage_debugTokens);
		debugTokensBlock.fillComposite(debugTokens);

		// First refresh happens only after every widget that updateUIContents touches has been
		// created.
		updateUIContents();

		return mainComposite;
	}

	// Any event from the certificate block saves the path at once through performApply, then
	// refreshes so the certificate status message reflects the new path.
	private void createDevelopmentCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		group.setText(Messages.AbstractSigningPreferencePage_DevelopmentCertificate);

		developerCertificateBlock.fillComposite(group);

		developerCertificateBlock.addListener(new Listener() {
			public void handleEvent(Event e) {
				performApply();
				updateUIContents();
			}
		});
	}

	/**
	 * Returns the image to accompany the given severity constant, or null if
	 * severity is OK or CANCEL.
	 *
	 * @param severity
	 *            the severity; one of IStatus.OK, IStatus.INFO,
	 *            IStatus.WARNING, IStatus.ERROR, or IStatus.CANCEL
	 * @return the image, or null
	 */
	private static Image getImageForSeverity(int severity) {
		// OK, CANCEL and any other value fall through the switch and return null, so no icon is
		// shown.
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

	// Holds three alternative children: the acquisition block, the completion label and the remove
	// composite; updateUIContents shows the acquisition block, or the other two, depending on
	// whether a BBID registration is complete.
	private Composite createBlackBerryIDArea(Composite parent) {
		bbidGroup = new Group(parent, SWT.NONE);
		bbidGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bbidGroup.setLayout(new GridLayout(1, false));
		bbidGroup.setText(Messages.SigningBlock_obtainBBIDTokenForSigning);
		bbidDescriptionLabel = new Label(bbidGroup, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 300;
		bbidDescriptionLabel.setLayoutData(gd);
		bbidDescriptionLabel.setText(Messages.SigningBlock_BBIDTokenRegistrationDetailedMessage);

		// create the information area
		BBIDTokenAcquisitionBlock bbidBlock = new BBIDTokenAcquisitionBlock(false) {
			@Override
			protected void runAction() {
				StatusWithControl status = validateFields();
				if (status.getStatus().isOK()) {
					super.runAction();
				} else {
					MessageDialog.openError(shell,
							Messages.SigningBlock_BBIDTokenError,
							status.getStatus().getMessage());
				}
			}
		};
		bbidBlockComposite = bbidBlock.createContents(bbidGroup);
		bbidBlockComposite.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		// composite for BBID registration complete display
		bbidCompleteComposite = new Composite(bbidGroup, SWT.NONE);
		bbidCompleteComposite.setLayout(new GridLayout(1, false));
		bbidCompleteComposite.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		bbidCompleteComposite.setLayoutData(gd);
		bbidCompleteLabel = new Label(bbidCompleteComposite, SWT.NONE);
		bbidCompleteLabel.setText(Messages.SigningBlock_BBIDCompleteStatus);

		// composite for when BBID token has already been obtained
		bbidRemoveComposite = new Composite(bbidGroup, SWT.NONE);
		bbidRemoveComposite.setLayout(new GridLayout(1, false));
		bbidRemoveLink = new Link(bbidRemoveComposite, SWT.NONE);
		bbidRemoveLink.setText(Messages.SigningBlock_BBIDTokenRemoveLink);
		// After confirmation, deletes the default BBID token file and refreshes so the acquisition
		// controls reappear; with no SDK the click does nothing.
		bbidRemoveLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sdk != null) {
					DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(
							rimKeyRegisteredLabel.getShell(),
							Messages.AbstractSigningPreferencePage_Remove_Token_Dialog_Title,
							Messages.AbstractSigningPreferencePage_Remove_BBIDToken_Dialog_Message,
							Messages.AbstractSigningPreferencePage_Remove_Token_Dialog_Title);
					boolean confirm = dlg.open() == Window.OK;
					if (confirm) {
						sdk.getBarSigner().getDefaultBBIDTokenPath().toFile()
								.delete();
						updateUIContents();
					}
				}
			}
		});

		bbidRemoveCommentLabel = new Label(bbidRemoveComposite, SWT.WRAP);
		bbidRemoveCommentLabel
				.setText(Messages.SigningBlock_BBIDTokenRemoveDetailedMessage);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		bbidRemoveCommentLabel.setLayoutData(gd);
		bbidRemoveComposite.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		return bbidGroup;
	}

	private Composite createRIMCertificateArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));
		group.setText(Messages.AbstractSigningPreferencePage_RIMCertificate);
		rimKeyRegisteredLabel = new Label(group, SWT.NONE);
		rimKeyRegisteredLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		unregisterLink = new Link(group, SWT.NONE);
		unregisterLink.setText(Messages.AbstractSigningPreferencePage_0);
		unregisterLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The user must confirm before the RIM key is deleted; any result other than OK
				// leaves everything untouched.
				DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(
						rimKeyRegisteredLabel.getShell(),
						Messages.AbstractSigningPreferencePage_1,
						Messages.AbstractSigningPreferencePage_2,
						Messages.SigningPreferencePage_unregisterButton);
				boolean confirm = dlg.open() == Window.OK;
				if (confirm) {
					// The deletion runs forked and not cancelable inside a progress dialog; the
					// one-element array carries the result out of the runnable, since captured
					// locals must be final.
					ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(parent.getShell());
					// Starts as OK, so an interrupted run, whose exception is ignored, is treated
					// as success and leads to a refresh rather than an error dialog.
					final IStatus[] status = new IStatus[] { Status.OK_STATUS };
					try {
						progressDlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								status[0] = sdk.getBarSigner()
										.deleteRIMKey(monitor);
							}
						});
					} catch (InvocationTargetException e1) {
						// Unwraps the exception thrown inside the runnable into an ERROR status
						// with the cause's localized message.
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui",
								e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					} catch (InterruptedException e1) {
						// ignore
					}
					// Errors are shown in a dialog without refreshing; on success the refresh
					// shows the key as no longer registered.
					if (!status[0].isOK()) {
						MessageDialog.openError(parent.getShell(),
								Messages.AbstractSigningPreferencePage_3,
								status[0].getMessage());
					} else {
						updateUIContents();
					}
				}
			}
		});

		return group;
	}

	private void createBackupAndRestoreArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the description spans two rows on the left, with the backup and restore
		// buttons stacked on the right.
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.SigningPreferencePage_backupAndRestoreGroupTitle);

		Label description = new Label(group, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalSpan = 2;
		gd.widthHint = 300;
		description.setLayoutData(gd);
		description
				.setText(Messages.SigningPreferencePage_backupAndRestoreDescription);

		this.backupButton = new Button(group, SWT.NONE);
		this.backupButton.setText(Messages.SigningPreferencePage_backupButton);
		this.backupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A save dialog limited to zip files that confirms overwriting an existing file; a
				// null path means the user cancelled, and nothing happens.
				FileDialog dlg = new FileDialog(parent.getShell(), SWT.SAVE);
				dlg.setText(Messages.SigningPreferencePage_backupFileNameDialog);
				dlg.setOverwrite(true);
				dlg.setFilterExtensions(new String[] { "*.zip" });
				final String path = dlg.open();
				if (path != null) {
					// Starts as null, but every path through the try block below assigns it before
					// isOK is read.
					final IStatus[] status = new IStatus[1];
					ProgressMonitorDialog pmdlg =
							new ProgressMonitorDialog(restoreButton.getShell());
					try {
						pmdlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								// The backup gets a NullProgressMonitor rather than the dialog's
								// monitor, so the progress dialog reports no steps for it.
								status[0] = sdk.getBarSigner()
										.backup(
												Path.fromOSString(path),
												true,
												new NullProgressMonitor());
							}
						});
					} catch (InvocationTargetException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui",
								e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					} catch (InterruptedException e1) {
						// Unlike the RIM key deletion, an interrupt here is reported as an ERROR
						// status.
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getLocalizedMessage(), e1);
					}

					// The refresh runs before any error dialog, so the controls are current
					// whether or not the backup succeeded.
					updateUIContents();

					if (!status[0].isOK()) {
						ErrorDialog.openError(
								backupButton.getShell(),
								Messages.SigningPreferencePage_backupFailedDlgTitle,
								status[0].getMessage(), status[0]);
					}
				}
			}
		});

		this.restoreButton = new Button(group, SWT.NONE);
		this.restoreButton
				.setText(Messages.SigningPreferencePage_restoreButton);
		this.restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restoring over a registered RIM key needs an extra warning; when no key exists,
				// or it is unregistered, the file dialog opens directly.
				boolean rimKeyExists = sdk.getBarSigner().doesRIMKeyExist();
				boolean rimKeyIsRegistered = rimKeyExists
						&& sdk.getBarSigner().isRIMKeyRegistered();
				if (rimKeyIsRegistered) {
					DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(
							parent.getShell(),
							Messages.SigningPreferencePage_restoreWarningTitle,
							Messages.SigningPreferencePage_restoreWarningText,
							Messages.SigningPreferencePage_restoreWarningProceedButton);
					if (dlg.open() != Window.OK) {
						return;
					}
				}
				FileDialog dlg = new FileDialog(restoreButton.getShell());
				dlg.setFilterExtensions(new String[] { "*.zip" });
				dlg.setText(Messages.SigningPreferencePage_restoreDialogTitle);
				final String path = dlg.open();
				if (path != null) {
					final IStatus[] status = new IStatus[1];
					ProgressMonitorDialog pmdlg =
							new ProgressMonitorDialog(
									restoreButton.getShell());
					try {
						pmdlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								status[0] = sdk.getBarSigner().restore(
										Path.fromOSString(path),
										true,
										new NullProgressMonitor());
							}
						});
					} catch (InvocationTargetException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui",
								e1.getTargetException().getLocalizedMessage(), e1.getTargetException());
					} catch (InterruptedException e1) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e1.getLocalizedMessage(), e1);
					}

					// Re-reads the stored path so the certificate block matches whatever the
					// preference store holds after the restore.
					developerCertificateBlock.setDeveloperCertificatePath(BlackBerryTabletCorePlugin.getDefault()
							.getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""));

					updateUIContents();

					if (!status[0].isOK()) {
						ErrorDialog.openError(
								backupButton.getShell(),
								Messages.SigningPreferencePage_restoreFailedDlgTitle,
								status[0].getMessage(), status[0]);
					}
				}
			}
		});
	}


	// Message order: a missing SDK comes first, then a missing local application directory, then a
	// failed SDK validation; any of these disables the controls. Otherwise the registration flags
	// decide visibility, and the message comes from the certificate status, then the
	// not-yet-registered notice, and finally an empty string.
	private void updateUIContents() {

		String message = null;
		if (sdk == null) {
			message = Messages.SigningPreferencePage_sdkNotInitialized;
		}
		else if (! sdk.getBarSigner().getHostConfig().getLocalAppDir().toFile().exists()) {
			// the local application directory is required for the signing files
			message = NLS.bind(Messages.SigningPreferencePage_unableToCreateRequiredDirectory,  sdk.getBarSigner().getHostConfig().getLocalAppDir().toOSString());
		}
		else {
			IStatus status = sdk.getValidator().validate();
			if (!status.isOK()) {
				message = status.getMessage();
			}
		}

		if (message != null) {
			developerCertificateBlock.setEnabled(false);
			unregisterLink.setEnabled(false);
			debugTokensBlock.setEnabled(false);
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
		} else {
			BarSignerTool barSigner = sdk.getBarSigner();
			boolean rimKeyExists = barSigner.doesRIMKeyExist();
			boolean rimKeyIsRegistered = rimKeyExists && barSigner.isRIMKeyRegistered();
			// Example: a RIM key that exists and is registered, with no BBID registration, gives
			// legacyRegistration true, so the RIM group is shown and the whole BBID group is
			// hidden.
			boolean legacyRegistration = rimKeyIsRegistered && !barSigner.isBBIDRegistered();
			boolean bbidComplete = barSigner.isBBIDRegistered();
			setControlVisibility(legacyRegistrationComposite, legacyRegistration);
			// With no legacy registration the BBID group shows either the description and
			// acquisition block, when BBID is incomplete, or the completion label and remove link,
			// when it is complete, never both.
			setControlVisibility(bbidDescriptionLabel, !legacyRegistration && !bbidComplete);
			setControlVisibility(bbidGroup, !legacyRegistration);
			setControlVisibility(bbidBlockComposite, !legacyRegistration && !bbidComplete);
			setControlVisibility(bbidCompleteLabel, !legacyRegistration && bbidComplete);
			setControlVisibility(bbidRemoveComposite, !legacyRegistration && bbidComplete);
			rimKeyRegisteredLabel.setText(Messages.AbstractSigningPreferencePage_Registered + (rimKeyIsRegistered ? Messages.AbstractSigningPreferencePage_Yes : Messages.AbstractSigningPreferencePage_No));

			// Certificate problems outrank the registration notice, since they are checked first.
			CertificateStatus devKeyStatus = sdk.getBarSigner().getDeveloperCertificateStatus(getDeveloperCertificatePath());
			if (!devKeyStatus.isOK()) {
				message = devKeyStatus.getMessage();
			}
			else if (!bbidComplete && !rimKeyIsRegistered) {
				message = Messages.SigningBlock_NotYetRegistered;
			}
			else {
				message = ""; //$NON-NLS-1$ // nothing to report
			}

			developerCertificateBlock.setEnabled(true);
			// Unregistering only makes sense for a registered RIM key; backup is enabled once
			// either kind of registration exists.
			unregisterLink.setEnabled(rimKeyIsRegistered);
			debugTokensBlock.setEnabled(true);
			backupButton
					.setEnabled(rimKeyIsRegistered
							|| sdk.getBarSigner().isBBIDRegistered());
			restoreButton.setEnabled(true);
		}

		// this part is common for all cases
		infoMessage.setText(message);
		// An empty message means no icon and the empty page; anything else gets the icon for
		// severity 2, which is IStatus.WARNING, on the info page.
		infoImage.setImage(message.length() == 0 ? null : getImageForSeverity(2)); // warnings
		infoStack.topControl = message.length() == 0 ? emptyComposite
				: infoComposite;
		debugTokensBlock.refresh();
		// re-layout so that the message above is shown
		mainComposite.layout(true,true);
	}

	// setVisible alone would leave a blank gap, so a GridData height hint of 0 collapses the
	// control; SWT.DEFAULT restores its natural height. Controls without GridData are only hidden,
	// not collapsed.
	protected void setControlVisibility(Control control, boolean visible) {
		control.setVisible(visible);
		Object ld = control.getLayoutData();
		if (ld instanceof GridData) {
			GridData gd = (GridData) ld;
			gd.heightHint = visible ? SWT.DEFAULT : 0;
		}
	}

	/**
	 * Applies the preferences to the core plugin preference store
	 *
	 */
	public void performApply() {
		// Set before the put so preferenceListener ignores the change this method makes, then
		// cleared at the end.
		applyingPreferences = true;
		IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		preferenceStore.put("DEVELOPER_CERTIFICATE_PATH",
				getDeveloperCertificatePath());
		try {
			// A flush failure is logged to the UI plugin's log rather than thrown; the value still
			// stays in the preference store in memory.
			preferenceStore.flush();
		} catch (BackingStoreException e) {
			Activator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui",
							e.getLocalizedMessage(), e));
		}
		// Debug token settings are saved on every apply, alongside the certificate path.
		IDebugTokenManager.INSTANCE.saveSettings();
		applyingPreferences = false;
	}

	protected String getDeveloperCertificatePath() {
		return developerCertificateBlock.getDeveloperCertificatePath();
	}
}
