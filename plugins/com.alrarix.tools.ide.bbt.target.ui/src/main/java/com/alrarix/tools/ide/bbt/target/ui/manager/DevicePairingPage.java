/*
 * Builds a wizard page where the user pairs a device either over USB or over Wi-Fi, and copies
 * every edit straight into the wizard's shared NewDeviceWizardModel. updateUIFromModel pushes
 * model changes back into the widgets: the radio buttons, which column's controls are visible, and
 * the text fields. validate checks that the entries needed for the chosen connection type are
 * present. completePage then does the pairing: Wi-Fi resolves the typed address and fetches device
 * info directly, while USB starts asynchronous detection and polls a shared status holder. On
 * success, both paths store the hostname, device info and paired flag, and move the step to
 * signing.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.google.common.collect.Lists;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class DevicePairingPage extends Composite {
	private NewDeviceWizard wizard;

	private Button usbButton;
	private Button wifiButton;

	private Text wifiIPText;
	private Text wifiPasswordText;
	private Text usbPasswordText;

	private Label wifiIPLabel;
	private Label wifiPasswordLabel;

	/**
	 * Holds the controls that are shown only when the model's device type is USB; the radio button
	 * and its header label are left out, so both choices stay visible whatever is selected.
	 */
	private List<Control> usbControls;
	private List<Control> wifiControls;

	private NewDeviceWizard.ProgressAndErrorBlock usbPairingProgress;
	private NewDeviceWizard.ProgressAndErrorBlock wifiPairingProgress;

	public DevicePairingPage(NewDeviceWizard wizard, Composite parent, int style, Font headerFont, Font italicFont) {
		super(parent, style);
		setLayout(new CenteredLayout(90, 90, SWT.CENTER, SWT.CENTER));

		this.wizard = wizard;
		final NewDeviceWizardModel model = wizard.getModel();

		Composite contents = new Composite(this, SWT.NONE);
		contents.setLayout(new FormLayout());

		usbButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		usbButton.setLayoutData(fd);
		// The listener only writes the model; the radio's checked state is set back from the model
		// in updateUIFromModel.
		usbButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.set(NewDeviceWizardModel.DEVICE_TYPE, NewDeviceWizardModel.DeviceType.USB);
			}
		});

		Label usbButtonLabel = new Label(contents, SWT.WRAP);
		usbButtonLabel.setText(Messages.NewDeviceWizardComposite_Pair_With_USB);
		usbButtonLabel.setFont(headerFont);
		fd = new FormData();
		fd.left = new FormAttachment(usbButton);
		// The USB column ends at 45% of the width and the Wi-Fi column starts at 55%, which leaves
		// a 10% gap between them.
		fd.right = new FormAttachment(45);
		usbButtonLabel.setLayoutData(fd);

		Link developmentModeLabel = new Link(contents, SWT.WRAP);
		developmentModeLabel.setText(Messages.NewDeviceWizardComposite_Require_Dev_Mode_On);
		fd = new FormData();
		fd.top = new FormAttachment(usbButtonLabel, 10);
		fd.left = new FormAttachment(usbButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45); 
		developmentModeLabel.setLayoutData(fd);
		developmentModeLabel.setFont(italicFont);

		Label passwordLabel = new Label(contents, SWT.NONE);
		passwordLabel.setText(Messages.NewDeviceWizardComposite_Password);
		fd = new FormData();
		fd.top = new FormAttachment(developmentModeLabel, 10);
		fd.left = new FormAttachment(usbButtonLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(fd);

		usbPasswordText = new Text(contents, SWT.BORDER | SWT.PASSWORD);
		fd = new FormData();
		fd.top = new FormAttachment(developmentModeLabel, 10);
		fd.left = new FormAttachment(passwordLabel, 10);
		fd.right = new FormAttachment(45);
		usbPasswordText.setLayoutData(fd);
		usbPasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every keystroke copies the whole field into the model, so validate and
				// completePage read the model rather than this widget.
				model.set(NewDeviceWizardModel.USB_PASSWORD, usbPasswordText.getText());
			}
		});

		usbPairingProgress = new NewDeviceWizard.ProgressAndErrorBlock();
		Composite usbPairingProgressComposite = usbPairingProgress.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(usbPasswordText, 10);
		// The progress block is attached 10 pixels from the left edge of the form, not aligned
		// under the header label.
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(45);
		usbPairingProgressComposite.setLayoutData(fd);

		usbControls = Lists.newArrayList(new Control[] { developmentModeLabel, passwordLabel, usbPasswordText,
				usbPairingProgressComposite });

		wifiButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		fd = new FormData();
		fd.left = new FormAttachment(55);
		wifiButton.setLayoutData(fd);
		wifiButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.set(NewDeviceWizardModel.DEVICE_TYPE, NewDeviceWizardModel.DeviceType.WIFI);
			}
		});

		Label wifiButtonLabel = new Label(contents, SWT.WRAP);
		wifiButtonLabel.setText(Messages.NewDeviceWizardComposite_Pair_With_WiFi);
		wifiButtonLabel.setFont(headerFont);
		fd = new FormData();
		fd.left = new FormAttachment(wifiButton);
		fd.right = new FormAttachment(100);
		wifiButtonLabel.setLayoutData(fd);

		Link wifiDevelopmentModeLabel = new Link(contents, SWT.WRAP);
		wifiDevelopmentModeLabel.setText(Messages.NewDeviceWizardComposite_Require_Dev_Mode_On);
		fd = new FormData();
		fd.top = new FormAttachment(wifiButtonLabel, 10);
		fd.left = new FormAttachment(wifiButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		wifiDevelopmentModeLabel.setLayoutData(fd);
		wifiDevelopmentModeLabel.setFont(italicFont);

		wifiIPLabel = new Label(contents, SWT.NONE);
		wifiIPLabel.setText(Messages.NewDeviceWizardComposite_IP_Address);
		fd = new FormData();
		fd.top = new FormAttachment(wifiDevelopmentModeLabel, 10);
		fd.left = new FormAttachment(wifiButtonLabel, 0, SWT.LEFT);
		wifiIPLabel.setLayoutData(fd);

		wifiIPText = new Text(contents, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(wifiDevelopmentModeLabel, 10);
		fd.left = new FormAttachment(wifiIPLabel, 10);
		fd.right = new FormAttachment(100);
		wifiIPText.setLayoutData(fd);
		wifiIPText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				model.set(NewDeviceWizardModel.WIFI_IP, wifiIPText.getText());
			}
		});

		wifiPasswordLabel = new Label(contents, SWT.NONE);
		wifiPasswordLabel.setText(Messages.NewDeviceWizardComposite_Password);
		fd = new FormData();
		fd.top = new FormAttachment(wifiIPLabel, 10);
		fd.left = new FormAttachment(wifiButtonLabel, 0, SWT.LEFT);
		wifiPasswordLabel.setLayoutData(fd);

		wifiPasswordText = new Text(contents, SWT.BORDER | SWT.PASSWORD);
		fd = new FormData();
		fd.top = new FormAttachment(wifiIPLabel, 10);
		// Aligns the password box with the IP box's left edge, so the two text fields line up even
		// when their labels differ in width.
		fd.left = new FormAttachment(wifiIPText, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		wifiPasswordText.setLayoutData(fd);
		wifiPasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				model.set(NewDeviceWizardModel.WIFI_PASSWORD, wifiPasswordText.getText());
			}
		});

		wifiPairingProgress = new NewDeviceWizard.ProgressAndErrorBlock();
		Composite wifiPairingProgressComposite = wifiPairingProgress.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(wifiPasswordText, 10);
		// Offsets the Wi-Fi progress block 10 pixels from the Wi-Fi radio button.
		fd.left = new FormAttachment(wifiButton, 10);
		fd.right = new FormAttachment(100);
		wifiPairingProgressComposite.setLayoutData(fd);

		wifiControls = Lists.newArrayList(new Control[] { wifiDevelopmentModeLabel, wifiIPLabel, wifiIPText,
				wifiPasswordLabel, wifiPasswordText, wifiPairingProgressComposite });
	}

	/**
	 * A null property means a full refresh, which also clears both progress blocks; otherwise only
	 * the part tied to that property is updated. If the device type is neither USB nor WIFI, both
	 * radios are cleared and both columns are hidden.
	 */
	public void updateUIFromModel(Property<Object, Object> property) {
		NewDeviceWizardModel model = wizard.getModel();
		if (property == null || property.equals(NewDeviceWizardModel.DEVICE_TYPE)) {
			NewDeviceWizardModel.DeviceType deviceType = model.get(NewDeviceWizardModel.DEVICE_TYPE);
			usbButton.setSelection(deviceType == NewDeviceWizardModel.DeviceType.USB);
			wifiButton.setSelection(deviceType == NewDeviceWizardModel.DeviceType.WIFI);

			for (Control control : usbControls) {
				control.setVisible(deviceType == NewDeviceWizardModel.DeviceType.USB);
			}
			for (Control control : wifiControls) {
				control.setVisible(deviceType == NewDeviceWizardModel.DeviceType.WIFI);
			}

			// Errors are cleared only on a full refresh, so a single property change does not wipe
			// a message that is being shown.
			if (property == null) {
				usbPairingProgress.clear();
				wifiPairingProgress.clear();
			}
		}

		NewDeviceWizard.sync(model, property, NewDeviceWizardModel.USB_PASSWORD, usbPasswordText);
		NewDeviceWizard.sync(model, property, NewDeviceWizardModel.WIFI_IP, wifiIPText);
		NewDeviceWizard.sync(model, property, NewDeviceWizardModel.WIFI_PASSWORD, wifiPasswordText);
	}

	/**
	 * Checks the model values, not the widget text, and stops at the first missing entry after
	 * showing an error at that field; Wi-Fi checks the IP before the password. Any device type
	 * other than USB or WIFI passes.
	 */
	public boolean validate() {
		NewDeviceWizardModel model = wizard.getModel();
		if (model.get(NewDeviceWizardModel.DEVICE_TYPE) == NewDeviceWizardModel.DeviceType.USB) {
			String password = model.get(NewDeviceWizardModel.USB_PASSWORD);
			if (password == null || password.isEmpty()) {
				NewDeviceWizard.showError(usbPasswordText, Messages.NewDeviceWizardComposite_Must_Specify_Password, false);
				return false;
			}
		} 
		else if (model.get(NewDeviceWizardModel.DEVICE_TYPE) == NewDeviceWizardModel.DeviceType.WIFI) {
			String ip = model.get(NewDeviceWizardModel.WIFI_IP);
			if (ip == null || ip.isEmpty()) {
				NewDeviceWizard.showError(wifiIPLabel, Messages.NewDeviceWizardComposite_Must_Specify_IP, true);
				return false;
			}

			String password = model.get(NewDeviceWizardModel.WIFI_PASSWORD);
			if (password == null || password.isEmpty()) {
				NewDeviceWizard.showError(wifiPasswordLabel, Messages.NewDeviceWizardComposite_Must_Specify_Password, true);
				return false;
			}
		}

		return true;
	}

	/**
	 * Blocks the calling thread until pairing ends and returns its status. The given monitor only
	 * receives beginTask; the nested calls get NullProgressMonitor instances instead. Device types
	 * other than WIFI and USB skip pairing and return OK.
	 */
	public IStatus completePage(IProgressMonitor monitor) {
		final NewDeviceWizardModel model = wizard.getModel();

		monitor.beginTask(Messages.NewDeviceWizardComposite_Pairing, IProgressMonitor.UNKNOWN);

		if (model.get(NewDeviceWizardModel.DEVICE_TYPE) == NewDeviceWizardModel.DeviceType.WIFI) {
			// Resolve hostname
			try {
				// Resolving comes first, and an UnknownHostException becomes the generic
				// cannot-connect status without being logged.
				String hostname = BBTTargetUtil.resolveTargetHost(model.get(NewDeviceWizardModel.WIFI_IP),
						new NullProgressMonitor());

				NewDeviceWizardModel model1 = wizard.getModel();

				// Pair device
				try {
					DeviceInfo deviceInfo = BBTTargetUtil.getDeviceInfo(hostname,
							model.get(NewDeviceWizardModel.WIFI_PASSWORD), new NullProgressMonitor());
					// The model is changed only after getDeviceInfo succeeds, so a failed pairing
					// leaves the earlier hostname, info and step untouched.
					model1.set(NewDeviceWizardModel.RESOLVED_HOSTNAME, hostname);
					model1.set(NewDeviceWizardModel.DEVICE_INFO, deviceInfo);
					model1.set(NewDeviceWizardModel.PAIRED, true);
					model1.set(NewDeviceWizardModel.STEP, NewDeviceWizardModel.Step.SIGNING);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					BBTTargetUI.log(e);
					// A CoreException is logged, and its localized message becomes the returned
					// error status.
					return BBTTargetUI.createStatus(e.getLocalizedMessage());
				}
			} catch (UnknownHostException uhe) {
				return BBTTargetUI.createStatus(Messages.NewDeviceWizardComposite_Cannot_Connect);
			}
		}
		else if (model.get(NewDeviceWizardModel.DEVICE_TYPE) == NewDeviceWizardModel.DeviceType.USB){
			// This one-slot array serves as the result holder written by the listener callbacks,
			// and also as the lock guarding it. A null entry means pairing has not finished.
			final IStatus[] returnValue = new IStatus[1];
			
			// Takes a snapshot of the already-known targets before detection starts, so detected
			// devices can be sorted into new and existing.
			final ITargetProvider provider = ITargetProviderRegistry.INSTANCE.getProvider();
			final List<ITarget> targets = Lists.newArrayList();
			provider.getTargets(targets, new NullProgressMonitor());
			IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(new IAsyncTargetDetector.IAsyncTargetDetectorListener() {
				// ignoreUpdates marks that a new device has been picked. foundExisting records
				// that at least one detected device matched a known target.
				boolean ignoreUpdates = false;
				boolean foundExisting = false;
				
				// Resolves each detected target and compares its hostname with the known targets;
				// the first unknown one is paired. Example: detected [A known, B new] sets
				// foundExisting for A, pairs B, and later update calls return at once.
				public void update(Collection<DetectedTarget> detectedTargets) {
					if (ignoreUpdates) {
						return;
					}
					
					for (DetectedTarget target : detectedTargets) {
						// Find hostname
						try {
							String hostname = BBTTargetUtil.resolveTargetHost(target.getIP(), new NullProgressMonitor());
							
							// Found a device we don't recognize?
							boolean newDevice = true;
							for (ITarget knownTarget : targets) {
								if (hostname.equals(knownTarget.getHostname())) {
									newDevice = false;
									foundExisting = true;
									break;
								}
							}
							
							if (newDevice) {
								// This flag is set before the pairing attempt, so a failed attempt
								// is still not retried on later updates.
								ignoreUpdates = true;
								try {
									DeviceInfo deviceInfo = BBTTargetUtil.getDeviceInfo(hostname, model.get(NewDeviceWizardModel.USB_PASSWORD), new NullProgressMonitor());
									model.set(NewDeviceWizardModel.RESOLVED_HOSTNAME, hostname);
									model.set(NewDeviceWizardModel.DEVICE_INFO, deviceInfo);
									model.set(NewDeviceWizardModel.PAIRED, true);
									model.set(NewDeviceWizardModel.STEP, NewDeviceWizardModel.Step.SIGNING);
									synchronized (returnValue) {
										returnValue[0] = Status.OK_STATUS;
									}
								} catch (Throwable e) {
									BBTTargetUI.log(e);
									synchronized (returnValue) {
										returnValue[0] = BBTTargetUI.createStatus(e.getLocalizedMessage(), e);
									}
								}
								// Stops after the first new device, whether its pairing succeeded
								// or failed.
								break;
							}
						}
						catch (UnknownHostException uhe) {
							// Targets whose host cannot be resolved are skipped
						}
					}
				}
				
				// Keeps only the first status, so a detector error never replaces a result that is
				// already recorded.
				public void error(IStatus status) {
					synchronized (returnValue) {
						if (returnValue[0] == null) {
							returnValue[0] = status;
						}
					}
				}
				
				// If no new device was picked, this replaces whatever is in the holder, including
				// an earlier error, with a hint to connect a new device when only known devices
				// were seen, or with cannot-connect otherwise. The final null check makes sure the
				// holder is filled once done returns.
				public void done() {
					synchronized (returnValue) {
						if (!ignoreUpdates) {
							if (foundExisting) {
								returnValue[0] = BBTTargetUI.createStatus(Messages.NewDeviceWizardComposite_Please_Connect_New_Device);
							} else {
								returnValue[0] = BBTTargetUI.createStatus(Messages.NewDeviceWizardComposite_Cannot_Connect);
							}
						}
						if (returnValue[0] == null) {
							returnValue[0] = BBTTargetUI.createStatus(Messages.NewDeviceWizardComposite_Cannot_Connect);
						}
					}
				}
			}, Collections.singleton(TargetType.USB), new NullProgressMonitor());

			// Polls every 500 ms until a callback fills the holder. An interrupt overwrites any
			// status with CANCEL_STATUS and leaves the loop.
			while (readStatus(returnValue) == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					synchronized (returnValue) {
						returnValue[0] = Status.CANCEL_STATUS;
					}
					break;
				}
			}

			// Reads the holder under its lock again, so the interrupt path and the callback path
			// both return the last value written.
			return readStatus(returnValue);
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * @return The progress / error block for the USB device pairing step.
	 */
	public NewDeviceWizard.ProgressAndErrorBlock getUSBProgressErrorBlock()
	{
		return usbPairingProgress;
	}

	/**
	 * @return The progress / error block for the Wifi device pairing step.
	 */
	public NewDeviceWizard.ProgressAndErrorBlock getWifiProgressErrorBlock() {
		return wifiPairingProgress;
	}

	/**
	 * Synchronizing on the holder makes a value written by a detector callback thread visible to
	 * the polling thread.
	 */
	private static IStatus readStatus(IStatus[] holder) {
		synchronized (holder) {
			return holder[0];
		}
	}
}
