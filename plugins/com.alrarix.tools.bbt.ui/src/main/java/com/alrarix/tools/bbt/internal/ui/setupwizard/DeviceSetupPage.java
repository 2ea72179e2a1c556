/*
 * Drives the device step of a deployment setup wizard, with one section each for the simulator,
 * USB and Wi-Fi devices, laid out in a shared five-column composite. When the page is first shown
 * it runs target detection in the wizard container and gives each result to its section. Edits in
 * a section are checked by that section's update, which then recalculates the page status. When
 * the user presses Next, each selected section tests the connection with the bar deployer and
 * creates or updates a target through the provider registry. Any failure vetoes the page change,
 * and the results are recorded in the shared wizard model and its per-type DeviceDetails.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.internal.ui.utils.SimulatorLauncher;
import com.alrarix.tools.bbt.internal.ui.utils.TargetDetectionUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * This page allows the user to specify the devices that will be available for application deployment.
 * <p>
 * If valid devices are found paired with the development host, they will be used to create targets in bbt.
 * </p>
 *
 */
public class DeviceSetupPage extends AbstractDeploymentSetupPage {
	/** The unique name of this page in the wizard */
	public static String NAME = "DeviceSetup";

	/** The cursor used when displaying the help popup */
	private Cursor helpCursor;
	/** The button used to kick off device detection */
	private Button detectDeviceButton;

	/** The Device sections displayed on this page */
	private Map<TargetType, DeviceSection> deviceSections = new LinkedHashMap<TargetType, DeviceSection>();

	/**
	 * Creates a new device setup page
	 */
	protected DeviceSetupPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeviceSetupPage_title, model);
		// The page starts with the "select devices" prompt; update() later replaces the
		// description or status as sections are selected and completed.
		setDescription(Messages.DeviceSetupPage_selectDevicesMessage);
	}

	@Override
	public void dispose() {
		// The null check covers a page that is disposed without createControl having created the
		// cursor.
		if (helpCursor != null) {
			helpCursor.dispose();
			helpCursor = null;
		}
		// Sections own only their device icon images; their widgets are children of the page
		// composite and are disposed with it.
		for (DeviceSection section : deviceSections.values()) {
			section.dispose();
		}
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		// The header help icon and every section's help icon share this one cursor, so it is
		// created once here and freed once in dispose.
		helpCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_HELP);

		((GridLayout) composite.getLayout()).numColumns = 5;

		// The header spans all five grid columns so that the device sections below keep their own
		// column alignment.
		Composite headerComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		headerComposite.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalSpan = 5;
		headerComposite.setLayoutData(gd);

		// Setup the dev mode info label and the help icon used to popup some
		// details on device setup
		Label devModeLabel = new Label(headerComposite, SWT.NONE);
		devModeLabel.setText(Messages.DeviceSetupPage_devModeInfo);
		Label helpIcon = new Label(headerComposite, SWT.NONE);
		helpIcon.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
		helpIcon.setCursor(helpCursor);
		// Showing on mouse down lets a click on the help icon open the tooltip as well as hovering
		// over it.
		HoverableToolTip helpToolTip = new HoverableToolTip(helpIcon);
		helpToolTip.setShowOnMouseDown(true);
		helpToolTip.setText(Messages.DeviceSetupPage_enableDevModeInfo);

		createVerticalSpacer(composite, 20);

		// Create the device sections
		DeviceSection section = new DeviceSection(
				TargetType.SIMULATOR, Messages.DeploymentSetupDeviceTypePage_simulatorTitle,
				Messages.DeploymentSetupDeviceTypePage_simulatorDesc, "$nl$/icons/full/device_simulator.png");
		// The LinkedHashMap keeps insertion order, so update, detection and target creation visit
		// the sections as simulator, USB, then Wi-Fi.
		deviceSections.put(TargetType.SIMULATOR, section);
		// createContents adds its widgets directly to the page composite, filling one image cell
		// plus four columns per row over two rows.
		section.createContents(composite);
		createVerticalSpacer(composite, 20);

		section = new DeviceSection(
				TargetType.USB, Messages.DeploymentSetupDeviceTypePage_usbTitle,
				Messages.DeploymentSetupDeviceTypePage_usbDesc, "$nl$/icons/full/device_usb.png");
		deviceSections.put(TargetType.USB, section);
		section.createContents(composite);
		createVerticalSpacer(composite, 20);

		section = new DeviceSection(
				TargetType.WIFI, Messages.DeploymentSetupDeviceTypePage_wifiTitle,
				Messages.DeploymentSetupDeviceTypePage_wifiDesc, "$nl$/icons/full/device_wifi.png");
		deviceSections.put(TargetType.WIFI, section);
		section.createContents(composite);
		createVerticalFillSpacer(composite);

		// The detect button exists only when detection is enabled globally; otherwise the field
		// stays null and update() skips it.
		if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled()) {
			detectDeviceButton = new Button(composite, SWT.NONE);
			detectDeviceButton.setText(Messages.DeviceSetupPage_autoDiscoverDevices);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			gd.horizontalSpan = 5;
			detectDeviceButton.setLayoutData(gd);
			TargetDetectionUIUtil.addControlDecorationInfo(detectDeviceButton, SWT.BOTTOM | SWT.RIGHT, composite);

			// Pressing the button reruns detection for each section whose autoDetect flag is still
			// set.
			detectDeviceButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					detectDevices();
				}
			});
		}
	}

	/**
	 * Updates the page status depending on the selected device information
	 * and determines whether the page is complete or not
	 */
	private void update() {
		// Page-level messages are cleared first and rebuilt from the sections; each section's own
		// update ends by calling this method.
		setErrorMessage(null);
		removeStatus(null);
		boolean allComplete = true;
		boolean atLeastOneEnabled = false;
		boolean enableDetectButton = false;

		for (DeviceSection section : deviceSections.values()) {
			// Once a selected section is seen the flag stays true, so later unselected sections
			// cannot reset it.
			if (!atLeastOneEnabled) {
				atLeastOneEnabled = section.getSelection();
			}
			// The detect button is enabled when any section can still auto-detect, whether or not
			// it is selected.
			if (section.canAutoDetect()) {
				enableDetectButton = true;
			}

			// Only selected sections count toward completion. For example, with the simulator
			// selected and complete, USB unselected and Wi-Fi selected but incomplete, allComplete
			// ends false and the "complete setup" description is shown.
			if (section.getSelection() && allComplete) {
				if (!section.isComplete()) {
					allComplete = false;
				}
			}
		}
		if (detectDeviceButton != null) {
			detectDeviceButton.setEnabled(enableDetectButton);
		}
		// With no section selected the page shows the initial prompt; with every selected section
		// complete it shows a success status instead of a description.
		if (atLeastOneEnabled) {
			if (allComplete) {
				setStatus(Messages.DeviceSetupPage_setupSuccessMessage);
			} else {
				setDescription(Messages.DeviceSetupPage_completeSetupMessage);
			}
		} else {
			setDescription(Messages.DeviceSetupPage_selectDevicesMessage);
		}
	}

	@Override
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		super.pageChanged(event, firstVisit);
		// On the first visit detection runs before init, so init sees any checkbox that
		// autoDetected has just selected and reveals its fields.
		if (firstVisit) {
			detectDevices();
			for (DeviceSection section : deviceSections.values()) {
				section.init();
			}
		}
		// Every visit recalculates the status, because sections may have changed on other pages or
		// in earlier visits.
		update();
	}

	private void detectDevices() {
		// Only types whose section still allows auto-detection are requested, which excludes
		// sections already configured or created successfully.
		final List<TargetType> detectTypes = new ArrayList<TargetType>();
		for (DeviceSection section : deviceSections.values()) {
			if (section.canAutoDetect()) {
				detectTypes.add(section.getTargetType());
			}
		}
		// When no type qualifies, the progress dialog is skipped and only the status is refreshed.
		if (detectTypes.size() > 0) {
			final List<DetectedTarget> detectTargets = new ArrayList<DetectedTarget>();
			try {
				// The runnable is forked and cancelable, so detection runs off the UI thread;
				// results come back through the final list because the anonymous class cannot
				// assign a local.
				getContainer().run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						detectTargets.addAll(ITargetDetectorRegistry.INSTANCE.detectTargets(detectTypes, monitor));
					}
				});
			} catch (InvocationTargetException e) {
				// If detection throws, nothing has been added to the list, so every requested type
				// is then reported to its section as not found.
				Activator.error(e);
			} catch (InterruptedException e) {
				Activator.error(e);
			}

			// Each requested type takes the first detected target of the same type. If two USB
			// targets come back, only the first is used.
			for (TargetType type : detectTypes) {
				boolean found = false;
				for (DetectedTarget detectedTarget : detectTargets) {
					if (type == detectedTarget.getType()) {
						found = true;
						deviceSections.get(type).autoDetected(detectedTarget);
						break;
					}
				}
				if (!found) {
					// A null result makes the section show its "detection failed" label, help icon
					// and tooltip.
					deviceSections.get(type).autoDetected(null);
				}
			}
			// Button labels and field visibility have changed, so the composite is laid out again
			// with changed sizes flushed.
			composite.layout(true);
		}
		update();
	}

	@Override
	protected void pageChangingNext(PageChangingEvent event) {
		// cnt counts selected sections so that a Next with nothing selected can be reported as a
		// skipped step.
		int cnt = 0;
		List<TargetType> failedTypes = new ArrayList<TargetType>();

		for (DeviceSection section : deviceSections.values()) {
			if (section.getSelection()) {
				cnt++;
			}

			// createTarget is called for every section. Unselected ones only record themselves as
			// disabled in the model and return true.
			if (!section.createTarget()) {
				failedTypes.add(section.getTargetType());
			}
		}

		if (failedTypes.size() != 0) {
			event.doit = false; // prevent the user from proceeding until
			// there are no failures
			String devices = null;
			// Failed type names are joined pairwise: the first name stands alone, and each later
			// one is bound with the join message to the text built so far, so [USB, WIFI] becomes
			// join(USB, WIFI).
			for (int i = 0; i < failedTypes.size(); i++) {
				if (i == 0) {
					devices = failedTypes.get(i).getShortDisplayName();
				} else {
					devices = NLS.bind(Messages.DeviceSetupPage_join, devices, failedTypes.get(i).getShortDisplayName());
				}
			}
			// update() clears the error message, so it runs before the failure message is set, not
			// after.
			update();
			setErrorMessage(NLS.bind(Messages.DeviceSetupPage_deviceSetupFailed, devices));
		} else {
			event.doit = true;
			// The model is marked complete whenever no section failed, including when nothing was
			// selected.
			model.setDeviceSetupComplete(true);
			update();

			// add a status message to indicate that the user skipped the page
			if (cnt == 0) {
				// With zero selected devices the page leaves a status of CANCEL severity to note
				// that the step was skipped.
				setStatus(createStatus(Messages.DeviceSetupPage_skippedMessage, IStatus.CANCEL));
			}
		}
	}

	/**
	 * Stores the password as the target's persisted credentials, replacing a null password with an
	 * empty string.
	 */
	private static void persistCredentials(ITarget target, String password) {
		PersistedTargetCredentialsProvider.setCredentials(target,
				new TargetCredentials(password == null ? "" : password), true);
	}

	/**
	 * This class is used to layout widgets for configuring a device
	 *
	 */
	private class DeviceSection {
		/** The type of the device */
		private final TargetType type;
		/** The UI name of the device */
		private final String name;
		/** The description of the device */
		private final String desc;
		/** The image used for the device */
		private final String imagePath;

		/** The icon image */
		private Image deviceImage;

		/** The button used to identify the device */
		private Button button;
		/** The hostname or IP address field */
		private Text hostnameText;
		/** The password field */
		private Text passwordText;

		/** The label for the hostname */
		private Label hostnameLabel;
		/** The label for the password */
		private Label passwordLabel;

		/** specify whether target is auto detected or not */
		private boolean autoDetect = true;

		/**
		 * Per-type details held by the wizard model. They keep hostname, password, created target
		 * and device info across page visits and between update, testConnection and createTarget.
		 */
		private DeviceDetails deviceDetails;

		/**
		 * Values read from the fields by update(); createTarget compares them with deviceDetails
		 * to decide whether the device has changed since the last save.
		 */
		private String hostname, password;

		/**
		 * Set false when a detected target needs no authentication. The password fields are then
		 * hidden and the password is read as null.
		 */
		private boolean passwordRequired = true;

		/** The help decoration displaying the information icon */
		private ControlDecoration iphelp;
		/** The help icon on the band */
		private Label helpIcon;

		/** The composite to hold the band */
		private Composite buttonComposite;

		/** The decoration and text used to indicate an error in the setup */
		private ControlDecoration setupStatus;
		/** The checkmark icon used to represent a successful device setup */
		private Label checkmarkIcon;

		/** Whether or not this section is complete */
		private boolean complete = false;

		/** The tooltip for the button */
		private HoverableToolTip buttonToolTip;

		/** The detected target for this device */
		private DetectedTarget detectedTarget;

		public DeviceSection(TargetType type, String name, String desc, String imagePath) {
			this.type = type;
			this.name = name;
			this.desc = desc;
			this.imagePath = imagePath;
			// The details come from the model by type, so a device configured on an earlier run
			// starts with its saved hostname, password and target.
			this.deviceDetails = model.getDeviceDetails(type);
		}

		public TargetType getTargetType() {
			return type;
		}

		public void init() {
			// Fields are revealed only when the checkbox was restored as selected; the section
			// update then checks them and refreshes the page.
			if (button.getSelection()) {
				setShowFields(true);
				update();

				composite.layout();
			}
		}

		public boolean getSelection() {
			// Reads the live checkbox, so it is only valid after createContents has run.
			return button.getSelection();
		}

		public void dispose() {
			// Only the image is released here; it was created by createContents and is not owned
			// by any widget.
			if (deviceImage != null) {
				deviceImage.dispose();
			}
		}

		public void createContents(Composite parent) {
			// The icon is loaded from this plugin's bundle by path, and the section owns the
			// created image until dispose.
			deviceImage = Activator.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", imagePath).createImage();

			// The label spans two rows so the icon sits beside both the checkbox row and the
			// host/password row; it is added to the page composite, like the other section
			// widgets.
			Label imageLabel = new Label(composite, SWT.NONE);
			imageLabel.setImage(deviceImage);
			imageLabel.setToolTipText(desc);
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
			gd.verticalSpan = 2;
			imageLabel.setLayoutData(gd);

			// The checkbox band takes the four columns next to the image, giving 1 + 4 = 5 to
			// match the page grid.
			buttonComposite = new Composite(composite, SWT.NONE);
			// Three columns hold the checkbox, the optional help icon and the checkmark.
			GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			buttonComposite.setLayout(layout);
			gd = new GridData();
			gd.horizontalSpan = 4;
			buttonComposite.setLayoutData(gd);

			// Create the button control
			button = new Button(buttonComposite, SWT.CHECK);
			button.setText(name);
			// The initial checked state comes from the model's enabled flag for this type.
			button.setSelection(model.isDeviceEnabled(type));
			gd = new GridData();
			gd.horizontalIndent = 5;
			button.setLayoutData(gd);

			// Create the decoration used to indicate an error in the device setup
			setupStatus = new ControlDecoration(button, SWT.BOTTOM | SWT.LEFT, composite);
			setupStatus.setImage(standardError.getImage());
			setupStatus.hide();

			buttonToolTip = hookToolTip(button, false);
			// The checkbox tooltip is inactive until detection fails or the box is checked with
			// nothing detected.
			buttonToolTip.deactivate();

			// Create the help icon for the band
			if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled(type)) {
				helpIcon = new Label(buttonComposite, SWT.NONE);
				helpIcon.setImage(PlatformUI.getWorkbench().getSharedImages()
						.getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
				helpIcon.setVisible(false);
				helpIcon.setCursor(helpCursor);
				hookToolTip(helpIcon, true);
			}

			// Create the checkmark icon used to represent success
			checkmarkIcon = new Label(buttonComposite, SWT.NONE);
			checkmarkIcon.setImage(Activator.getDefault().getImageRegistry().get("checkmark"));
			checkmarkIcon.setVisible(false);

			// Check to see if this device has already been configured, and if so update the UI
			if (deviceDetails.isExistingDevice() || deviceDetails.getTarget() != null) {
				setButtonText(Messages.DeploymentSetupDeviceTypePage_configured);
				autoDetect = false;
			}

			// Second row: host label, host text, password label and password text fill the four
			// columns beside the image.
			hostnameLabel = new Label(composite, SWT.NONE);
			gd = new GridData();
			gd.horizontalIndent = 25;
			hostnameLabel.setLayoutData(gd);
			hostnameLabel.setText(Messages.DeviceSetupPage_ipAddressLabel);

			hostnameText = new Text(composite, SWT.BORDER);
			gd = new GridData();
			gd.widthHint = 150;
			hostnameText.setLayoutData(gd);
			if (deviceDetails.getHostname() != null) {
				hostnameText.setText(deviceDetails.getHostname());
			}
			// Editing the host re-enables detection, restores the plain checkbox label and brings
			// back the password fields if a detected target had hidden them. Validation runs
			// first, so the page status reflects the new text.
			hostnameText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					autoDetect = true;
					update();
					// now that detection is possible, set the text back to it's
					// 'normal' state
					setButtonText(null);
					if (!passwordRequired) {
						setPasswordRequired(true);
					}

				}
			});

			// This info decoration explains how to find the device address; update() shows it only
			// while the host is empty.
			iphelp = new ControlDecoration(hostnameText, SWT.BOTTOM | SWT.RIGHT, composite);
			iphelp.setDescriptionText(Messages.DeviceSetupPage_findIpInfo);
			iphelp.setImage(standardInformation.getImage());
			iphelp.hide();

			passwordLabel = new Label(composite, SWT.NONE);
			passwordLabel.setText(Messages.DeviceSetupPage_passwordLabel);
			gd = new GridData();
			gd.horizontalIndent = 10;
			passwordLabel.setLayoutData(gd);

			passwordText = new Text(composite, SWT.BORDER);
			// Echoing '*' keeps the password unreadable on screen.
			passwordText.setEchoChar('*');
			passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			if (deviceDetails.getPassword() != null) {
				passwordText.setText(deviceDetails.getPassword());
			}
			// Any password edit clears completion through update, so the next Next retests the
			// connection.
			passwordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					update();
				}
			});

			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The help tooltip stays active only while the box is checked and no target
					// was detected for this section.
					buttonToolTip.setActive(button.getSelection() && detectedTarget == null);
					autoDetect = true;
					setShowFields(button.getSelection());
					update();
					composite.layout();
				}
			});

			// Clicking the device image toggles the checkbox and applies the same visibility,
			// validation and layout steps as clicking the box itself.
			MouseListener mouseListener = new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// force this activate cycle to re-run device detection
					autoDetect = true;

					// Nothing happens while the checkbox is disabled.
					if (button.isEnabled() && e.widget instanceof Control) {
						Rectangle bounds = ((Control) e.widget).getBounds();
						// Event coordinates are relative to the label, so a release dragged
						// outside its bounds does not toggle the box.
						if (e.x >= 0 && e.y >= 0 && e.x <= bounds.width && e.y <= bounds.height) {
							boolean selection = !button.getSelection();
							button.setSelection(selection);
							setShowFields(selection);
							update();
							composite.layout();
						}
					}
				}
			};
			imageLabel.addMouseListener(mouseListener);

			// Initially everything is hidden until the device is enabled
			setShowFields(false);
		}

		/**
		 * Hooks a tool tip with device specific help text to a control
		 *
		 * @param control the control to create a tool tip for
		 * @param showOnMouseDown whether the tool tip is shown when the mouse is pressed
		 * @return the tool tip that was created
		 */
		private HoverableToolTip hookToolTip(Control control, boolean showOnMouseDown) {
			HoverableToolTip toolTip = new HoverableToolTip(control);
			toolTip.setShowOnMouseDown(showOnMouseDown);

			// Each device type gets its own help text; types other than the three listed get a
			// tooltip with no text.
			switch (type) {
			case SIMULATOR: {
				// The simulator tooltip holds links, so a mouse press must not hide it before the
				// link listener runs.
				toolTip.setHideOnMouseDown(false);
				String vmName = null, vmDownloadUrl = null;
				boolean isSupported = false;
				// Windows and Linux get one virtual machine player's name and download link, and
				// macOS gets another. Any other OS gets the unsupported-OS text without links.
				if (Platform.OS_WIN32.equals(Platform.getOS()) || Platform.OS_LINUX.equals(Platform.getOS())) {
					vmName = Messages.DeploymentSetupSimulatorPage_vmwarePlayerName;
					vmDownloadUrl = Messages.DeploymentSetupSimulatorPage_vmwarePlayerUrl;
					isSupported = true;
				} else if (Platform.OS_MACOSX.equals(Platform.getOS())) {
					vmName = Messages.DeploymentSetupSimulatorPage_vmwareFusionName;
					vmDownloadUrl = Messages.DeploymentSetupSimulatorPage_vmwareFusionUrl;
					isSupported = true;
				}
				if (isSupported) {
					String simDownloadUrl = Messages.DeploymentSetupSimulatorPage_simulatorDownloadUrl;
					// The bound arguments are, in order, the simulator download link, the VM
					// player name and its download link.
					toolTip.setText(NLS.bind(Messages.DeploymentSetupSimulatorPage_detailedDescriptionSupportedOS,
							new Object[] {simDownloadUrl, vmName, vmDownloadUrl}));

				} else {
					toolTip.setText(Messages.DeploymentSetupSimulatorPage_detailedDescriptionUnsupportedOS);
				}

				toolTip.setLinkListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						toolTip.hide(); // this needs to be called explicitly due to the fact we are
						// over-riding the click events
						if (e.text.toLowerCase().startsWith("http")) { //$NON-NLS-1$
							launchInBrowser(e.text);
						} else {
							try {
								SimulatorLauncher.launch(getShell());
							} catch (Exception ex) {
								// A launch failure is shown as the page error message rather than
								// thrown out of the listener.
								setErrorMessage(ex.getLocalizedMessage());
							}
						}
					}
				});
				break;
			}
			case USB:
				toolTip.setText(Messages.DeviceSetupPage_usbHelpToolTip);
				break;
			case WIFI:
				toolTip.setText(Messages.DeviceSetupPage_wifiHelpToolTip);
				break;
			default:
				break;
			}
			return toolTip;
		}

		/** Updates the device information and status */
		protected void update() {
			// Any change clears completion and the checkmark, so the next Next runs createTarget's
			// full path again.
			setComplete(false);
			setAutoUpdate(false);

			// Clears the previous setup error; a new one is set only by testConnection or
			// createTarget.
			setSetupStatus(null);

			if (button.getSelection()) {
				hostname = hostnameText.getText().trim();
				// When no password is required the stored value becomes null, which createTarget
				// compares with the saved password.
				password = passwordRequired ? passwordText.getText() : null;
				// Dropping the device info stops createTarget's unchanged-device shortcut from
				// applying after this edit, so a new connection test follows.
				deviceDetails.setDeviceInfo(null);

				// An empty host after trimming (e.g. "  ") shows the info decoration and an error
				// status naming this device type.
				if (hostname.length() == 0) {
					iphelp.show();
					addErrorStatus(hostnameText,
							NLS.bind(Messages.DeviceSetupPage_ipAddressRequiredMessage, type.getShortDisplayName()));
				} else {
					iphelp.hide();
					removeStatus(hostnameText);
				}
				if (passwordRequired) {
					if (password.length() == 0) {
						// The simulator may be left with an empty password; other types require
						// one.
						if (type != TargetType.SIMULATOR) {
							addErrorStatus(passwordText,
									NLS.bind(Messages.DeviceSetupPage_passwordRequiredMessage, type.getShortDisplayName()));
						}
					} else {
						removeStatus(passwordText);
					}
				} else {
					removeStatus(passwordText);
				}
			} else {
				// An unselected section drops its field errors, so it cannot block the page.
				iphelp.hide();

				removeStatus(hostnameText);
				removeStatus(passwordText);
			}

			// The page-wide status is recalculated only after this section's statuses are settled.
			DeviceSetupPage.this.update();
			setAutoUpdate(true);
		}

		private void setShowFields(boolean show) {
			hostnameLabel.setVisible(show);
			hostnameText.setVisible(show);
			// The password row shows only when the section is shown and a password is required.
			passwordLabel.setVisible(show && passwordRequired);
			passwordText.setVisible(show && passwordRequired);
		}

		private void setPasswordRequired(boolean required) {
			this.passwordRequired = required;
			// Changes visibility directly, without checking whether the section is selected.
			passwordLabel.setVisible(required);
			passwordText.setVisible(required);
		}

		public boolean canAutoDetect() {
			// Needs both the section's own flag and detection enabled for this type in the
			// registry.
			if (autoDetect && ITargetDetectorRegistry.INSTANCE.isDetectionEnabled(type)) {
				return true;
			} else {
				return false;
			}
		}

		public void autoDetected(DetectedTarget target) {
			// Stored so the checkbox listener can keep the help tooltip off once something has
			// been detected.
			this.detectedTarget = target;
			if (target == null) {
				setButtonText(Messages.DeviceSetupPage_autoDetectionFailed);
				// helpIcon is non-null here because only types passing canAutoDetect, which needs
				// per-type detection enabled, are reported, and that same check created the icon.
				helpIcon.setVisible(true);
				buttonToolTip.setActive(true);
				composite.layout();
			} else {
				// Setting the text fires the host modify listener, which resets the label and
				// password requirement; the lines after it then apply the detected label and the
				// target's authentication need.
				hostnameText.setText(target.getIP());
				setButtonText(Messages.DeploymentSetupDeviceTypePage_autoDetected);
				button.setSelection(true);
				setPasswordRequired(target.isAuthenticationRequired());
				setShowFields(true);
				// Validates the detected address and refreshes the page status.
				update();
				composite.layout();
			}
		}

		private void setButtonText(String status) {
			// A null status restores the plain device name and hides the help icon; otherwise the
			// name and status are bound into the device-status message.
			if (status == null) {
				button.setText(name);
				if (helpIcon != null) {
					helpIcon.setVisible(false);
				}
			} else {
				button.setText(NLS.bind(Messages.DeviceSetupPage_deviceStatus, name, status));
			}
			// The label width changes with its text, so the band is laid out again.
			buttonComposite.layout();
		}

		public boolean testConnection() {
			boolean result = false;
			// A one-element array carries the deployer result out of the runnable.
			final SDKToolResult[] toolResult = new SDKToolResult[1];
			final BarDeployerTool deployer = model.getSDK().getBarDeployer();
			// The deployer runs non-interactively inside the non-cancelable progress runnable
			// below.
			deployer.setInteractive(false);

			try {
				getContainer().run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(NLS.bind(Messages.DeviceSetupPage_testingConnectionMessage,
								type.getShortDisplayName(), deviceDetails.getHostname()), IProgressMonitor.UNKNOWN);
						// A null stored password is sent as an empty string.
						deployer.setDevicePassword(deviceDetails.getPassword() == null ? "" : deviceDetails.getPassword());
						// Only the list-device-info method is requested, against a WizardTarget
						// built from deviceDetails, because no real target exists yet.
						toolResult[0] = deployer.deploy(null, ResourcesPlugin.getWorkspace().getRoot().getLocation()
								.toFile(), new WizardTarget(), null, Collections
										.singleton(BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO), new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));

						// if the device info request was successful, persist the result
						if (toolResult[0].getStatus().isOK()) {
							try {
								DeviceInfo deviceProperties = BarDeployerTool.parseDeviceInfoResult(toolResult[0]);
								deviceDetails.setDeviceInfo(deviceProperties);
							} catch (CoreException e) {
								Activator.error(e);
							}
						}
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				Activator.error(e);
			} catch (InterruptedException e) {
				Activator.error(e);
			}

			// A null result means the runnable failed before the deployer returned, so a generic
			// failure is shown.
			if (toolResult[0] == null) {
				setSetupStatus(Messages.DeviceSetupPage_testConnectionFailed);
				return false;
			}
			if (toolResult[0].getStatus().isOK()) {
				result = true;
			} else {
				String message = BarDeployerTool.parseErrorResult(toolResult[0]);
				// hack for targets that are not in development mode
				if ("Device has to be in debug token waiting mode. Use 'Upload Debug Token' command in Security->Development Mode settings to enable it"
						.equals(message)) {
					message = com.alrarix.tools.bbt.internal.core.nls.Messages.TargetUtil_notInDevMode;
				}
				// Check to see if the result is empty
				if (message == null || message.length() == 0) {
					message = Messages.DeviceSetupPage_testConnectionFailed;
				}
				setSetupStatus(message);
			}
			return result;
		}

		public boolean createTarget() {
			// Returns false only when a selected section fails its connection test or its target
			// creation; unselected sections are marked disabled and pass.
			if (!button.getSelection()) {
				model.setDeviceEnabled(type, false);
				return true;
			} else {
				// We've already been through here, so we don't have to again
				if (complete) {
					return true;
				}

				// first check to see if the device has moved since the last time the target was saved
				if (deviceDetails.getDeviceInfo() != null && deviceDetails.getTarget() != null && deviceDetails.getHostname().equals(hostname)
						&& ( ( deviceDetails.getPassword() == password || (deviceDetails.getPassword() != null && deviceDetails.getPassword().equals(password)) ) ) ) {
					checkmarkIcon.setVisible(true);
				} else {
					// then try to actually create the target
					deviceDetails.setHostname(hostname);
					deviceDetails.setPassword(password);

					setSetupStatus(null);
					if (!testConnection()) {
						return false;
					}

					final IStatus[] status = new IStatus[] {Status.OK_STATUS};
					try {
						getContainer().run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Ten work units: one for lookup, eight for creating or updating,
								// and the rest at done.
								monitor.beginTask(NLS.bind(Messages.DeviceSetupPage_creatingTargetMessage, type.getShortDisplayName()), 10);
								ITarget target = deviceDetails.getTarget();
								monitor.worked(1);

								// A new target is named from the type's prefix. Attempt 0 uses the
								// bare prefix and attempt i appends i, so if the prefix is taken
								// and prefix1 is valid, prefix1 is created. The loop stops at the
								// first valid name, whether or not creation succeeds.
								if (target == null) {
									final ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();

									// try to find a unique target name given 100 attempts
									for (int i = 0; i < 100; i++) {
										String deviceName = i == 0 ? deviceDetails.getType().getTargetNamePrefix() : NLS.bind(
												"{0}{1}", deviceDetails.getType().getTargetNamePrefix(), i); //$NON-NLS-1$

										if (targetProvider.validateTargetName(deviceName).isOK()) {
											monitor.setTaskName(NLS.bind(Messages.DeviceSetupPage_creatingSpecificTargetMessage, new String[] {
													type.getShortDisplayName(), deviceName, deviceDetails.getHostname()}));
											target = targetProvider.createTarget(deviceName, deviceDetails.getHostname(), deviceDetails
													.getPassword(), new SubProgressMonitor(monitor, 8));
											if (target == null) {
												status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", NLS.bind(
														Messages.DeviceSetupPage_targetCreateFailed, type.getShortDisplayName()));
											} else {
												persistCredentials(target, deviceDetails.getPassword());
												status[0] = Status.OK_STATUS;
												deviceDetails.setTarget(target);
											}
											break;
										}
									}
									// No valid name in 100 attempts, or a null result from the
									// provider, gives an error status.
									if (target == null) {
										status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", NLS.bind(
												Messages.DeviceSetupPage_targetCreateFailed, type.getShortDisplayName()));
									}
								} else {
									// An existing target keeps its name; its credentials are saved
									// again and its host is changed if it differs.
									monitor.setTaskName(NLS.bind(Messages.DeviceSetupPage_updatingSpecificTargetMessage, new String[] {
											type.getShortDisplayName(), target.getName(), deviceDetails.getHostname()}));
									persistCredentials(target, deviceDetails.getPassword());
									monitor.worked(8);

									// the target exists, but the hostname has changed so simply update it
									if (!target.getHostname().equals(hostname)) {
										target.setHostname(hostname);
										status[0] = Status.OK_STATUS;
									} else {
										status[0] = Status.OK_STATUS;
									}
									deviceDetails.setTarget(target);
								}

								monitor.done();
							}
						});
					} catch (Exception e) {
						// Any failure while running the runnable is logged and turned into the
						// same creation error.
						Activator.error(e);
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", NLS.bind(Messages.DeviceSetupPage_targetCreateFailed,
								type.getShortDisplayName()));
					}
					// On success the section stops auto-detecting, is enabled in the model, shows
					// its checkmark and clears the button status and tooltip.
					if (status[0].isOK()) {
						autoDetect = false;
						model.setDeviceEnabled(type, true);
						setButtonText(null);
						setComplete(true);
						removeStatus(button);
						buttonToolTip.setActive(false);
					} else {
						// On failure the device is disabled in the model and the status message
						// appears on the checkbox decoration.
						model.setDeviceEnabled(type, false);
						setSetupStatus(status[0].getMessage());
					}
					return status[0].isOK();
				}
			}
			return true;
		}

		public boolean isComplete() {
			return complete;
		}

		private void setComplete(boolean complete) {
			this.complete = complete;
			// The checkmark is visible exactly when the section is complete.
			checkmarkIcon.setVisible(complete);
		}

		private void setSetupStatus(String error) {
			// The description is bound even for a null error; the decoration is hidden in that
			// case, so the text is not shown.
			setupStatus.setDescriptionText(NLS.bind(Messages.DeviceSetupPage_deviceError, type.getShortDisplayName(), error));
			if (error == null) {
				setupStatus.hide();
			} else {
				setupStatus.show();
			}
		}

		/**
		 * Minimal target describing the device under test for the deployer: its name comes from
		 * the type prefix, its host from deviceDetails, and its type and status are UNKNOWN.
		 */
		private class WizardTarget implements ITarget {
			/**
			 * Each instance gets a random id, so every connection test uses a fresh one.
			 */
			private String id = UUID.randomUUID().toString();

			WizardTarget() {
			}

			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return deviceDetails.getType().getTargetNamePrefix();
			}

			@Override
			public String getHostname() {
				return deviceDetails.getHostname();
			}

			/**
			 * Ignores host changes; the host is always read from deviceDetails.
			 */
			@Override
			public void setHostname(String hostname) {
			}

			@Override
			public TargetType getType() {
				return TargetType.UNKNOWN;
			}

			@Override
			public TargetConnectionStatus getConnectionStatus() {
				return TargetConnectionStatus.UNKNOWN;
			}
		}
	}
}
