/*
 * Pairs the installer with a device reached over USB, using the password typed on this page.
 * Pressing Next calls getNextPage, which starts pairToDevice while no device version is known and
 * keeps the wizard on this page. A background job tests the cached device address. If that test
 * fails, USB detection fills detectedTargets and its done callback schedules queryDeviceVersionJob
 * for one detected address; otherwise that job runs on the cached address. queryDeviceVersion
 * stores the version, host details and password in SDKInstallerManager, and later calls to
 * getNextPage then advance. Jobs run off the UI thread, so every widget change goes through
 * Display asyncExec or syncExec.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.bbt.deploy.Deploy;
import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.ui.CalloutError;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.help.HelpUtil;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class PairDeviceWizardPage extends AbstractSDKInstallationWizardPage {

	public final static String PAIR_DEVICE_WIZARD_PAGE = "PairDeviceWizardPage"; //$NON-NLS-1$

	private Label pairDeviceLabel;

	/**
	 * The real label to show password text
	 */
	private Label passwordLabel;

	/**
	 * Input user password here
	 */
	private Text passwordText;

	private ProgressIndicator progress;

	private Label progressLabel;

	private Link devModeInstructionLink;

	private Font progressLabelFont;

    private CalloutError toolTip;

    /**
     * Written by the detector listener's update callback and read in its done callback. It is
     * cleared before each detection run, so targets from an earlier attempt are not reused. Being
     * a HashSet, equal targets collapse and iteration order is unspecified.
     */
    final Set<DetectedTarget> detectedTargets = new HashSet<DetectedTarget>();

	public PairDeviceWizardPage(SDKInstallerWizardModel model) {
		super(PAIR_DEVICE_WIZARD_PAGE, 60, model);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.alrarix.tools.ide.sdk.installer.ui.AbstractSDKInstallationWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		createPairDeviceSection();

		// this page is always complete
		pageCompleted = true;
	}

	/**
	 * Compose three controls: pair device Link password text Connection Link
	 */
	protected void createPairDeviceSection() {

		// Every child is positioned with FormData attachments, most of them relative to the
		// control placed above it.
		Composite pairDeviceSection = new Composite(composite, SWT.NONE);
		pairDeviceSection.setLayout(new FormLayout());
		// Match the parent background
		pairDeviceSection.setBackground(composite.getBackground());

		// Set UI Label "Pair with USB Device"
		pairDeviceLabel = new Label(pairDeviceSection, SWT.WRAP);
		pairDeviceLabel.setText(Messages.SDKInstallWizard_Pair_With_USB);
		pairDeviceLabel.setFont(boldFont);
		pairDeviceLabel.setLayoutData(new FormData());

		// Sub up-label: require development mode
		devModeInstructionLink = new Link(pairDeviceSection, SWT.WRAP);
		devModeInstructionLink
				.setText(Messages.SDKInstallWizard_Require_Development_Mode);
		devModeInstructionLink.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_DARK_GRAY));

		FormData formData = new FormData();
		formData.top = new FormAttachment(pairDeviceLabel, 5);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		devModeInstructionLink.setLayoutData(formData);
		devModeInstructionLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HelpUtil.openHelpTopic("com.alrarix.doc.native_sdk.quickstart", "set_up_device"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		// label for password label
		passwordLabel = new Label(pairDeviceSection, SWT.NONE);
		passwordLabel.setText(Messages.SDKInstallWizard_Password);
		formData = new FormData();
		formData.top = new FormAttachment(devModeInstructionLink, 20);
		passwordLabel.setLayoutData(formData);

		// user input password
		passwordText = new Text(pairDeviceSection, SWT.BORDER | SWT.PASSWORD
				| SWT.SINGLE);
		formData = new FormData();
		formData.top = new FormAttachment(devModeInstructionLink, 20);
		// The password field starts 5 pixels right of its label and stretches to 90% of the
		// section width.
		formData.left = new FormAttachment(passwordLabel, 5, SWT.RIGHT);
		formData.right = new FormAttachment(90, 0);
		passwordText.setLayoutData(formData);
        // Editing the password hides any shown error callout, so an old wrong-password tip
        // disappears as soon as the user retypes. The listener only fires after toolTip is
        // assigned further down.
        passwordText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                toolTip.hide();
            }
        });

		// progress indicator
		progress = new ProgressIndicator(pairDeviceSection);
		progress.setVisible(true);
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(passwordText, 15);
		progress.setLayoutData(formData);

		// progress label
		progressLabel = new Label(pairDeviceSection, SWT.SHADOW_ETCHED_OUT
				| SWT.CENTER);
		// create small font
		FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
		// Changes the copied font data to height 9 for every entry. The Font built from it belongs
		// to this page and is released in dispose.
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setHeight(9);
		}
		progressLabelFont = new Font(Display.getCurrent(), fontdata);
		progressLabel.setFont(progressLabelFont);
		progressLabel.setText(Messages.SDKInstallWizard_Pairing_With_USB);
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(progress, 5);
		progressLabel.setLayoutData(formData);

        // The error callout is anchored to the password field and set with a hide delay of 10000.
        toolTip = new CalloutError();
        toolTip.setTarget(passwordText);
        toolTip.setHideDelay(10000);

		// Hide progress bar.
		showProgress(false);

		// Some connection trouble
		Link pairInstructionLink = new Link(pairDeviceSection, SWT.WRAP);
		pairInstructionLink
				.setText(Messages.SDKInstallWizard_Having_Connection_Trouble);
		pairInstructionLink.setFont(itialicFont);
		pairInstructionLink.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_DARK_GRAY));
		// Match the parent background
		pairInstructionLink.setBackground(composite.getBackground());

		formData = new FormData();
		// The offset of 50 below the password field leaves room for the progress bar and its
		// label, which sit between them.
		formData.top = new FormAttachment(passwordText, 50);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		pairInstructionLink.setLayoutData(formData);
		pairInstructionLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HelpUtil.openHelpTopic("com.alrarix.doc.native_sdk.quickstart", //$NON-NLS-1$
						"set_up_ide_and_connect"); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Whether to show the pairing progress
	 *
	 * @param show
	 *            If true, show pairing progress. False otherwise.
	 */
	protected void showProgress(boolean show) {
		// Touches widgets, so it must run on the UI thread; calls made from jobs are wrapped in
		// Display runnables.
		progress.setVisible(show);
		progressLabel.setVisible(show);
	}

	@Override
	public void dispose() {
		// Frees the font created in createPairDeviceSection; the null check covers a page disposed
		// before its controls exist.
		if (progressLabelFont != null && !progressLabelFont.isDisposed()) {
			progressLabelFont.dispose();
		}
		super.dispose();
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is always allowed; pairing is triggered from getNextPage.
		return true;
	}

	protected void pairToDevice() {
		// Runs on the UI thread when called from getNextPage, so the password is read here before
		// any job starts.
		final String cachedTargetIP = wizardModel.getDetectedDeviceIP();
		final String password = passwordText.getText();

		// empty password should cause no action
		if (password == null || password.isEmpty()) {
			return;
		}

		// Locks the field, shows progress and disables Back and Next before work starts, so the
		// user cannot start a second pairing or leave midway.
		passwordText.setEnabled(false);
	    showProgress(true);
	    enablePageNavigationButtons(false);

	    // Check whether the cached device can be reached.
        new Job("Test device connection") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor outerMonitor) {
        // Runs the Deploy connection test inside the job, so the blocking network call stays off
        // the UI thread.
        final BarDeployerTool.TestResult result = testConnection(cachedTargetIP);

        // Only FAIL leads to USB detection; OK and OK_AUTH both go straight to the version query
        // on the cached address. A null or empty cached address always yields FAIL.
        if (result == BarDeployerTool.TestResult.FAIL) {
            // Detect USB devices
            Job detectUSBDeviceJob = new Job("Pair with USB device") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // update accumulates targets as the detector reports them; done makes the
                    // single decision once detection finishes.
                    IAsyncTargetDetector.IAsyncTargetDetectorListener callback = new IAsyncTargetDetector.IAsyncTargetDetectorListener() {
                        @Override
                        public void done() {
                            if (!detectedTargets.isEmpty()) {
                                // TODO: Shouldn't just assume the first one is the correct one, we should track
                                // hosts that were previously not accessible, but now are and are not already known
                                // so the new host can be verified as a better match for the host being paired
                                String detectedTargetIP = detectedTargets.iterator().next().getIP();
                                new queryDeviceVersionJob(detectedTargetIP, password).schedule();
                            } else {
                                Display.getDefault().syncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgress(false);
                                        pairDeviceLabel.setText(Messages.SDKInstallWizard_Failed_To_Pair_With_USB);
                                        pairDeviceLabel.pack(true);
                                        passwordText.setEnabled(true);
                                        showPairingTip(Messages.SDKInstallWizard_Tooltip_No_Device_Detected);
                                    }
                                });
                                // Runs after the syncExec above has finished, so the failure text
                                // is visible before Back and Next come back.
                                enablePageNavigationButtons(true);
                            }
                        }
                        @Override
                        public void update(Collection<DetectedTarget> targets) {
                            detectedTargets.addAll(targets);
                        }
                        @Override
                        public void error(IStatus status) {
                        }
                    };
                    // Connects the page's progress indicator and label to this job's monitor.
                    MonitorWrapper monitorWrapper = new MonitorWrapper(progress, monitor);
                    monitorWrapper.setLabel(progressLabel);
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            progress.beginAnimatedTask();
                            progressLabel.setText(Messages.SDKInstallWizard_Detecting_USB_Device);
                        }
                    });
                    enablePageNavigationButtons(false);
                    // Cleared before detection starts so that done sees only targets reported
                    // during this run.
                    detectedTargets.clear();
                    // detectUSBDevice only schedules another job, so this job returns at once; the
                    // result arrives later through callback.done.
                    detectUSBDevice(callback);
                    return Status.OK_STATUS;
                }
            };
            detectUSBDeviceJob.schedule();
        } else { // the cached device is reachable, query it directly
            new queryDeviceVersionJob(cachedTargetIP, password).schedule();
        }
                return Status.OK_STATUS;
            }
        }.schedule();
	}

	/**
	 * Queries the device version and stores the pairing details on success
	 *
	 * @param targetIPAddress
	 * @param password
	 * @return true if the device version was determined. False otherwise.
	 */
	private boolean queryDeviceVersion(String targetIPAddress, String password) {
		// Null or empty arguments return false at once, with no UI change and no status shown.
		boolean query = false;
		if (targetIPAddress == null || password == null ||
				targetIPAddress.isEmpty() || password.isEmpty()) {
			return query;
		}

		try {
			// Check system device version
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					progressLabel.setText(Messages.SDKInstallWizard_Checking_DeviceVersion);
				}
			});
			SDKInstallerManager manager = wizardModel.getSDKInstallerManager();
			ExtendedVersion deviceVersion = manager.checkForDeviceVersion(targetIPAddress, password);
			// Stored even when null, so a failed query leaves no version and getNextPage keeps the
			// user on this page.
			wizardModel.getSDKInstallerManager().setDeviceVersion(deviceVersion);
			if (deviceVersion != null) {
				// Falls back to the address when host resolution throws. The value is used for the
				// device name and as the key for the saved password.
				String hostName = targetIPAddress;
				try {
					hostName = BBTTargetUtil.resolveTargetHost(targetIPAddress,
									new NullProgressMonitor());
				} catch (Exception e) {
					// Ignore
				}
				// Check Ok, save host values
				manager.setDeviceHostname(targetIPAddress);
				manager.setDevicePassword(password);
				manager.setDeviceName(BBTTargetUtil.createDeviceName(hostName, targetIPAddress));
				// Remember the device password
				PersistedTargetCredentialsProvider.setPersistedDevicePassword(hostName, password, true);

				// Update UI to show it is paired
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
						devModeInstructionLink.setVisible(false);

						// Shows the paired state only; the user presses Next again, and
						// getNextPage then finds the stored version and advances.
						pairDeviceLabel.setText(MessageFormat.format(
								Messages.SDKInstallWizard_Paired_With_BB10_Device,
								manager.getDeviceName()));
						pairDeviceLabel.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Green")); //$NON-NLS-1$
						pairDeviceLabel.pack(true);
						passwordText.setEnabled(false);
					}
				});
				// Good to go
				query = true;
			} else { // Failed to detect device version
				// Code 1 matches neither 3 nor 4 in showFailedPairingTip, so the tip shows this
				// status message text.
				showFailToPairWitUSB(new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.installer.ui", //$NON-NLS-1$
						1, "Cannot determine device version", null));
			}
		} catch (CoreException e) {
			showFailToPairWitUSB(e.getStatus());
		}
		return query;
	}

	/**
	 * Tests whether the device at the given address can be reached
	 *
	 * @param testIPAddress
	 * @return the result of the connection test
	 */
	private BarDeployerTool.TestResult testConnection(String testIPAddress) {
		// Returns FAIL without running Deploy, which sends the caller into USB detection.
		if (testIPAddress == null || testIPAddress.isEmpty()) {
			return BarDeployerTool.TestResult.FAIL;
		}

    	List<String> command = new ArrayList<String>();

        // Builds the arguments "-test -device <address>" for a connection-only test run.
        command.add("-test"); //$NON-NLS-1$
        command.add("-device"); //$NON-NLS-1$
        command.add(testIPAddress);

        Deploy deploy = new Deploy();
        try {
        	deploy.run(command.toArray(new String[command.size()]));
		} catch (Deploy.LoginAuthException e) {
			// A login refusal still means the device answered. A remaining count above zero gives
			// OK_AUTH; a count of 0 gives FAIL, as do unreachable hosts and I/O errors.
			if (e.getRemaining() > 0) {
			    return BarDeployerTool.TestResult.OK_AUTH;
            }
            return BarDeployerTool.TestResult.FAIL;
		} catch (NoRouteToHostException e) {
            return BarDeployerTool.TestResult.FAIL;
        } catch (IOException e) {
    		return BarDeployerTool.TestResult.FAIL;
    	} catch (Exception e) {
    		// Only unexpected exceptions are logged; the expected network and login failures above
    		// return FAIL silently.
    		BlackBerryTabletCorePlugin.error(e);
    		return BarDeployerTool.TestResult.FAIL;
    	}

        // Reached only when Deploy ran without throwing, meaning the device was reached and the
        // test passed.
        return BarDeployerTool.TestResult.OK;
    }

	/**
	 * Inner class invoked to check device version
	 *
	 */
	private final class queryDeviceVersionJob extends Job {
		/**
		 * Each value is held in a one-element array, set once by the constructor and read in run.
		 */
		final String[] fDeviceIPAddress = { "" }; //$NON-NLS-1$

		final String[] fPassword = { "" }; //$NON-NLS-1$

		public queryDeviceVersionJob(String deviceIPAdress, String password) {
			super("query for USB device version"); //$NON-NLS-1$
			fDeviceIPAddress[0] = deviceIPAdress;
			fPassword[0] = password;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// show a normal progress bar
			MonitorWrapper monitorWrapper = new MonitorWrapper(progress,
					monitor);
			monitorWrapper.setLabel(progressLabel);

			// enable progress and do some initialization before query device
			// service version.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Resets the label to the default black text, because an earlier failure may
					// have turned it red.
					pairDeviceLabel.setForeground(Display.getCurrent()
							.getSystemColor(SWT.COLOR_BLACK));
					pairDeviceLabel.setText(Messages.SDKInstallWizard_Pair_With_USB);
					progress.beginAnimatedTask();
					progressLabel
							.setText(Messages.SDKInstallWizard_Detecting_USB_Device);
				}
			});
			// Buttons stay disabled for the whole query and are re-enabled afterwards on success
			// and on failure; failures surface through showFailToPairWitUSB rather than through
			// the return value.
			enablePageNavigationButtons(false);
			// query the device version
			queryDeviceVersion(fDeviceIPAddress[0], fPassword[0]);
			enablePageNavigationButtons(true);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Show different reasons why the USB plugging is failed
	 *
	 * @param status
	 */
	protected void showFailToPairWitUSB(final IStatus status) {
		// Update UI to show pairing failed
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				showProgress(false);
				pairDeviceLabel.setText(Messages.SDKInstallWizard_Failed_To_Pair_With_USB);
				pairDeviceLabel.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Red")); //$NON-NLS-1$
				pairDeviceLabel.pack(true);
				passwordText.setEnabled(true);
				showFailedPairingTip(status);
			}
		});
	}

	private void showFailedPairingTip(IStatus status) {
		String tip = status.getMessage();
		// Status code 3 maps to the wrong-password tip and 4 to the too-many-tries tip. Any other
		// code shows the status message, for example "Cannot determine device version" for code 1.
		switch (status.getCode()) {
		case 3:
			tip = Messages.SDKInstallWizard_Tooltip_Wrong_Password;
			break;
		case 4:
			tip = Messages.SDKInstallWizard_Tooltip_Too_Many_Tries;
			break;
		}
		showPairingTip(tip);
	}

	/**
	 * Detects USB targets in a background job
	 *
	 * @param callback listener notified of the detected targets
	 *
	 */
	void detectUSBDevice(final IAsyncTargetDetector.IAsyncTargetDetectorListener callback) {
        Job job = new Job("Detect USB targets") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Restricts detection to the USB target type; the listener's update and done
                // methods receive the results.
                IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(callback,
                        Collections.singleton(TargetType.USB), monitor);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
	}

	@Override
	public void pageChanged() {
		// Each time the page is shown it returns to the unpaired look and unlocks the field. A
		// version already stored in the manager is kept, so Next then advances directly.
		devModeInstructionLink.setVisible(true);
		pairDeviceLabel.setText(Messages.SDKInstallWizard_Pair_With_USB);
		pairDeviceLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));
		pairDeviceLabel.pack(true);
		passwordText.setEnabled(true);
		// Always set focus on text field
		passwordText.setFocus();

		IWizardContainer wizardContainer = getContainer();
		if (wizardContainer instanceof SDKInstallerWizardDialog) {
			SDKInstallerWizardDialog wizardDialog = (SDKInstallerWizardDialog) wizardContainer;
			// Restores the standard Next label and shows Back.
			wizardDialog.getButton(IDialogConstants.NEXT_ID).setText(
					IDialogConstants.NEXT_LABEL);
			wizardDialog.getButton(IDialogConstants.BACK_ID)
					.setVisible(true);
			wizardDialog.refreshButtonBar();
		}
	}

	@Override
	public void updateModel() {
	}

	@Override
	public void syncUIFromModel() {
	}

	@Override
	public IWizardPage getNextPage() {
		// With no version, the page returns itself so the wizard does not move. Pairing starts
		// only when the password is non-empty: an empty field with no version just stays here.
		// Once a version exists, normal navigation resumes.
		final ExtendedVersion deviceVersion = wizardModel.getSDKInstallerManager().getDeviceVersion();
		if (deviceVersion == null) {
			if (!passwordText.getText().isEmpty()) {
				pairToDevice();
			}
			return this;
		}
		return super.getNextPage();
	}

	void showPairingTip(String tip) {
	    // Sets the callout text before showing it, so the new tip replaces any earlier one.
	    toolTip.setData(tip);
	    toolTip.show();
	}

	void enablePageNavigationButtons(final boolean enabled) {
		// Called from the UI thread and from jobs; syncExec runs the runnable directly when the
		// caller is already on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWizardContainer wizardContainer = getContainer();
				if (wizardContainer instanceof SDKInstallerWizardDialog) {
					((SDKInstallerWizardDialog) wizardContainer)
							.getButton(IDialogConstants.NEXT_ID)
							.setEnabled(enabled);
					((SDKInstallerWizardDialog) wizardContainer)
							.getButton(IDialogConstants.BACK_ID)
							.setEnabled(enabled);
					((SDKInstallerWizardDialog) wizardContainer).refreshButtonBar();
				}
			}
		});
	}
}
