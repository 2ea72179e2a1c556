/*
 * Builds the wizard page where the user picks between detecting a USB-connected device, to
 * download the SDK that matches it, and using no device, with an optional simulator download.
 * updateModel writes the radio and check box choices into the shared wizard model, and
 * syncUIFromModel reads them back onto the widgets. Device detection runs in a background Job that
 * asks the async target detector registry for USB targets. A listener tied to that run records the
 * first detected target in detectedTarget. When the run ends, the listener posts to the UI thread
 * to show a found or not-found message and to enable or disable Next. getNextPage then picks the
 * next page from the model's choice.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import static com.alrarix.tools.ide.sdk.installer.ui.SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SDK_FOR_DEVICE;
import static com.alrarix.tools.ide.sdk.installer.ui.SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SELECTED_SDK;
import static com.alrarix.tools.ide.sdk.installer.ui.SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SIMULATOR_MACHING_SDK;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.ide.sdk.installer.ui.SDKInstallerWizardModel.DeviceSelection;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;

import java.util.Collection;
import java.util.Collections;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DeviceSelectionPageWizardPage extends AbstractSDKInstallationWizardPage {
	public static final String DEVICE_SELECTION_PAGE_WIZARD_PAGE = "DeviceSelectionPageWizardPage"; //$NON-NLS-1$
	protected Button connectToDeviceBtn;
	protected Button noDeviceBtn;

	protected Button simulatorchkBtn;

	protected Label simulatorSizeHint;

	protected Label connectionWarning;
	protected Label foundBBDeviceInfo;

	private ProgressIndicator progress;
	private Label progressLabel;
	/**
	 * Built in createControl from the default font and owned by this page, so dispose releases it.
	 */
	private Font progressLabelFont;
	private Button detectButton;
	/**
	 * Monitor of the detection in progress, or null when none is running. The listener compares it
	 * by identity so that a superseded run cannot change the widgets. A canceled monitor also
	 * counts as finished, so a new run may start.
	 */
	private MonitorWrapper runningJobMonitor;
	/**
	 * Volatile because the detection callback writes it without going through the UI thread, while
	 * UI handlers read and clear it.
	 */
	private volatile DetectedTarget detectedTarget;

	public DeviceSelectionPageWizardPage(SDKInstallerWizardModel model) {
		super(DEVICE_SELECTION_PAGE_WIZARD_PAGE, 90, model);
	}

	@Override
	public void dispose() {
		// The font exists only if createControl ran, so it can still be null here.
		if (progressLabelFont != null && !progressLabelFont.isDisposed()) {
			progressLabelFont.dispose();
		}
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		// composite, boldFont, itialicFont and containerDialog are not declared here and are used
		// below, so the superclass has to build its part first.
		super.createControl(parent);
		Composite contents = new Composite(composite, SWT.NONE);
		contents.setBackground(composite.getBackground());
		// The left column attaches between 0% and 45%, the dashed separator at 50%, and the
		// no-device column between 55% and 100%.
		contents.setLayout(new FormLayout());

		connectToDeviceBtn = new Button(contents, SWT.RADIO | SWT.WRAP);
		connectToDeviceBtn.setText(Messages.SDKInstallWizard_Connect_to_BBDevice);
		connectToDeviceBtn.setFont(boldFont);

		FormData formData = new FormData();
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(45, 0);
		connectToDeviceBtn.setLayoutData(formData);
		connectToDeviceBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also fire widgetSelected when they are deselected, so the
				// handler acts only when this button became selected.
				if(connectToDeviceBtn.getSelection()){
					updateModel();
					syncUIFromModel();
					// Next stays disabled until a finished detection reports a device.
					enableNextPageButton(false);
					detectButton.setVisible(false);
					hideDetectionResultMessage();
					// Starts a new run only when none is active. A monitor that update() canceled,
					// or that the no-device handler canceled, counts as finished.
					if (runningJobMonitor == null || (runningJobMonitor != null && runningJobMonitor.isCanceled())){
						detectBlackBerryDevice();
					}
				}
			}
		});

		Label downloadSDKDescLine1 = new Label(contents, SWT.WRAP);
		downloadSDKDescLine1.setText(Messages.SDKInstallWizard_And_Download_Latest_Matching_SDK);

		formData = new FormData();
		formData.left = new FormAttachment(0, 20);
		formData.right = new FormAttachment(45, 0);
		formData.top = new FormAttachment(connectToDeviceBtn, 0);
		downloadSDKDescLine1.setLayoutData(formData);

		Label downloadSDKDescLine2 = new Label(contents, SWT.WRAP);
		// Shows the size hint without the simulator, because the device option never downloads it.
		downloadSDKDescLine2.setText(getDownloadSDKSizeHint(false));
		downloadSDKDescLine2.setFont(itialicFont);
		downloadSDKDescLine2.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Grey")); //$NON-NLS-1$

		formData = new FormData();
		formData.left = new FormAttachment(0, 20);
		formData.top = new FormAttachment(downloadSDKDescLine1, 0);
		downloadSDKDescLine2.setLayoutData(formData);

		progress = new ProgressIndicator(contents);
		formData = new FormData();
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(15, 0);
		formData.top = new FormAttachment(downloadSDKDescLine2, 30);
		progress.setLayoutData(formData);

		progressLabel = new Label(contents, SWT.WRAP);
		// Every FontData entry is set to height 9 before the smaller label font is created.
		FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setHeight(9);
		}
		progressLabelFont = new Font(Display.getCurrent(), fontdata);
		progressLabel.setText(Messages.SDKInstallWizard_Detecting_USB_Device);
		progressLabel.setFont(progressLabelFont);

		formData = new FormData();
		formData.left = new FormAttachment(progress, 5, SWT.RIGHT);
		formData.right = new FormAttachment(55, 0);
		formData.top = new FormAttachment(downloadSDKDescLine2, 30);
		progressLabel.setLayoutData(formData);
		// Hidden until detectBlackBerryDevice starts a run.
		showDeviceDetectionProgress(false);

		detectButton = new Button(contents, SWT.PUSH);
		detectButton.setText(Messages.DeviceSelectionPageWizardPage_Try_Again);
		formData = new FormData();
		formData.left = new FormAttachment(0, 20);
		formData.top = new FormAttachment(downloadSDKDescLine2, 25);
		detectButton.setLayoutData(formData);
		detectButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				detectButton.setVisible(false);
				hideDetectionResultMessage();
				enableNextPageButton(false);
				if (runningJobMonitor == null || (runningJobMonitor != null && runningJobMonitor.isCanceled())){
					detectBlackBerryDevice();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		// The Try Again button shares a row with the warning and the found message; done() shows
		// it only after a run that found no target.
		detectButton.setVisible(false);

		connectionWarning = new Label(contents, SWT.WRAP);
		connectionWarning.setText(Messages.SDKInstallWizard_Tooltip_No_Device_Detected);
		connectionWarning.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Red")); //$NON-NLS-1$

		formData = new FormData();
		// The not-found warning sits just to the right of the Try Again button.
		formData.left = new FormAttachment(detectButton,5);
		formData.top = new FormAttachment(downloadSDKDescLine2, 30);
		connectionWarning.setLayoutData(formData);

		foundBBDeviceInfo = new Label(contents, SWT.WRAP);
		foundBBDeviceInfo.setText(Messages.SDKInstallWizard_Found_USB_Device_Continue);
		foundBBDeviceInfo.setFont(boldFont);
		foundBBDeviceInfo.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Green")); //$NON-NLS-1$

		formData = new FormData();
		formData.left = new FormAttachment(0, 20);
		formData.top = new FormAttachment(downloadSDKDescLine2, 25);
		foundBBDeviceInfo.setLayoutData(formData);

		//Seperator line
		Label seperaterLine = new Label(contents, SWT.NONE);
		seperaterLine.setImage(SDKInstallerUIPlugin.getDefault().getImage("installer_vertical_dashedlines")); //$NON-NLS-1$
		seperaterLine.setBackground(contents.getBackground());
		formData = new FormData();
		formData.left = new FormAttachment(50);
		formData.top = new FormAttachment(0, -5);
		seperaterLine.setLayoutData(formData);

		noDeviceBtn = new Button(contents, SWT.RADIO | SWT.WRAP);
		noDeviceBtn.setText(Messages.SDKInstallWizard_No_Device);
		noDeviceBtn.setFont(boldFont);

		formData = new FormData();
		formData.left = new FormAttachment(55);
		formData.right = new FormAttachment(100);
		noDeviceBtn.setLayoutData(formData);
		noDeviceBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(noDeviceBtn.getSelection()){
					// Cancels the running detection and drops its result. That run's done() still
					// clears runningJobMonitor, but because the no-device button is selected, it
					// leaves the messages hidden.
					if(runningJobMonitor != null){
						runningJobMonitor.setCanceled(true);
						detectedTarget = null;
					}
					updateModel();
					syncUIFromModel();
					hideDetectionResultMessage();
					// No device is needed for this choice, so Next is available at once.
					enableNextPageButton(true);
					detectButton.setVisible(false);
				}
			}
		});

		Label downloadSDKforSimulatorDesc = new Label(contents, SWT.WRAP);
		downloadSDKforSimulatorDesc.setText(Messages.SDKInstallWizard_Download_SDK_And_Simulator);
		formData = new FormData();
		formData.left = new FormAttachment(55,20);
		formData.right = new FormAttachment(100,-5);
		formData.top = new FormAttachment(noDeviceBtn, 0);
		downloadSDKforSimulatorDesc.setLayoutData(formData);

		simulatorchkBtn = new Button(contents, SWT.CHECK | SWT.WRAP);
		simulatorchkBtn.setText(Messages.SDKInstallWizard_Download_Simulator);
		formData = new FormData();
		formData.left = new FormAttachment(55,20);
		formData.top = new FormAttachment(downloadSDKforSimulatorDesc, 10);
		simulatorchkBtn.setLayoutData(formData);
		simulatorchkBtn.setEnabled(true);
		simulatorchkBtn.setSelection(true);
		simulatorchkBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check box decides between DOWNLOAD_SELECTED_SDK and
				// DOWNLOAD_SIMULATOR_MACHING_SDK inside updateModel.
				updateModel();
				simulatorSizeHint.setText(getDownloadSDKSizeHint(simulatorchkBtn.getSelection()));
			}
		});

		simulatorSizeHint = new Label(contents, SWT.WRAP);
		simulatorSizeHint.setText(getDownloadSDKSizeHint(simulatorchkBtn.getSelection()));
		simulatorSizeHint.setFont(itialicFont);
		simulatorSizeHint.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Grey")); //$NON-NLS-1$

		formData = new FormData();
		formData.left = new FormAttachment(55,20);
		formData.top = new FormAttachment(simulatorchkBtn, 0);
		simulatorSizeHint.setLayoutData(formData);

		// Selects the radio button that matches the model's current choice before the page is
		// first shown.
		syncUIFromModel();
		pageCompleted = true;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Always true; the Next button's real state is set directly on the dialog through
		// enableNextPageButton.
		return true;
	}

	@Override
	public IWizardPage getNextPage() {
		switch (wizardModel.getDownloadSDK()) {
		case DOWNLOAD_SDK_FOR_DEVICE :
			// Reads detectedTarget. done() requires it to be non-null before enabling Next for
			// this choice.
			wizardModel.setDetectedDeviceIP(detectedTarget.getIP());
			return super.getNextPage();
		case DOWNLOAD_SELECTED_SDK :
		case DOWNLOAD_SIMULATOR_MACHING_SDK :
			// Both no-device choices go straight to the API level selection page, which is looked
			// up by its page name.
			return getWizard().getPage("APILevelSelectionWizardPage"); //$NON-NLS-1$
		default :
			return super.getNextPage();
		}
	}

	@Override
	public void pageChanged() {
		// Each time the page is shown, the previous detection result and the manager's device
		// version and cached status are cleared, so nothing stale survives.
		hideDetectionResultMessage();
		detectButton.setVisible(false);
		detectedTarget = null;
		wizardModel.setDetectedDeviceIP(null);
		wizardModel.getSDKInstallerManager().setDeviceVersion(null);
		wizardModel.getSDKInstallerManager().resetCachedStatus();
		syncUIFromModel();

		IWizardContainer wizardContainer = getContainer();
		if(wizardContainer instanceof SDKInstallerWizardDialog){
			SDKInstallerWizardDialog wizardDialog = (SDKInstallerWizardDialog)wizardContainer;
			//bring back the next button if it was hidden
			wizardDialog.getButton(IDialogConstants.NEXT_ID).setText(IDialogConstants.NEXT_LABEL);
			// Back is hidden whenever this page is shown.
			wizardDialog.getButton(IDialogConstants.BACK_ID).setVisible(false);
			wizardDialog.refreshButtonBar();
		}

		// If the model already holds the device choice, detection starts right away with Next
		// disabled.
		if(wizardModel.getDownloadSDK() == DeviceSelection.DOWNLOAD_SDK_FOR_DEVICE) {
			enableNextPageButton(false);
			detectBlackBerryDevice();
		}
	}

	private void hideDetectionResultMessage() {
		connectionWarning.setVisible(false);
		foundBBDeviceInfo.setVisible(false);
	}

	@Override
	public void syncUIFromModel() {
		DeviceSelection downloadSDK = wizardModel.getDownloadSDK();
		if (downloadSDK == DeviceSelection.DOWNLOAD_SDK_FOR_DEVICE) {
			connectToDeviceBtn.setSelection(true);
			simulatorchkBtn.setVisible(false);
			simulatorSizeHint.setVisible(false);
		} else {
			noDeviceBtn.setSelection(true);
			simulatorchkBtn.setVisible(true);
			// The box is checked only for the simulator-matching choice; DOWNLOAD_SELECTED_SDK
			// leaves it clear.
			simulatorchkBtn.setSelection(downloadSDK == DeviceSelection.DOWNLOAD_SIMULATOR_MACHING_SDK);
			simulatorSizeHint.setVisible(true);
		}
	}

	@Override
	public void updateModel() {
		// Device radio selected gives DOWNLOAD_SDK_FOR_DEVICE. No-device with the box cleared
		// gives DOWNLOAD_SELECTED_SDK. No-device with the box checked gives
		// DOWNLOAD_SIMULATOR_MACHING_SDK.
		DeviceSelection downladSDK = DOWNLOAD_SDK_FOR_DEVICE;
		if(noDeviceBtn.getSelection()){
			downladSDK = DOWNLOAD_SELECTED_SDK;
			if (simulatorchkBtn.getSelection()) {
				downladSDK = DOWNLOAD_SIMULATOR_MACHING_SDK;
			}
		}
		wizardModel.setDownloadSDK(downladSDK);

		// The simulator is installed only for DOWNLOAD_SIMULATOR_MACHING_SDK.
		boolean installSimulator = true;
		if (downladSDK == DOWNLOAD_SDK_FOR_DEVICE || downladSDK == DOWNLOAD_SELECTED_SDK) {
			installSimulator = false;
		}
		wizardModel.getSDKInstallerManager().setInstallSimulator(installSimulator);
	}

	/**
	 * Bound to the monitor of one detection run, so its callbacks can tell whether that run is
	 * still the current one.
	 */
	private class USBDeviceDetectorListener implements IAsyncTargetDetector.IAsyncTargetDetectorListener {

		private final MonitorWrapper fMonitor;

		public USBDeviceDetectorListener(MonitorWrapper monitor) {
			fMonitor = monitor;
		}

		public void done() {
    		// The page may already be disposed when detection ends; then there is no widget to
    		// update.
    		if (progress.isDisposed()) {
    			return;
    		}
			// Widget updates have to run on the UI thread, so the result is posted there.
			progress.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// A newer detection owns the shared monitor and the progress widgets.
					if (runningJobMonitor != fMonitor) {
						return;
					}
					// Clearing the field lets the next Try Again or radio click start a new run.
					runningJobMonitor = null;
					progress.done();
					// If the user switched to no-device during detection, the result messages stay
					// hidden.
					if (connectToDeviceBtn.getSelection()) {
						boolean foundBBDevice = detectedTarget != null;
						connectionWarning.setVisible(!foundBBDevice);
						foundBBDeviceInfo.setVisible(foundBBDevice);
						detectButton.setVisible(!foundBBDevice);
						enableNextPageButton(foundBBDevice);
						showDeviceDetectionProgress(false);
					}
				}
			});
		}

		public void update(Collection<DetectedTarget> targets) {
			// Keeps the first reported target and marks this run's monitor canceled, which the UI
			// handlers treat as a finished run.
			detectedTarget = targets.iterator().next();
			fMonitor.setCanceled(true);
		}

		/**
		 * Errors are not reported here; with no target recorded, done() shows the not-found state.
		 */
		public void error(IStatus status) {
		}
	}

	/**
	 * launch USB/BlackBerry detection in a separate thread
	 */
	protected void detectBlackBerryDevice(){
		// Clears any earlier result so done() judges only this run.
		detectedTarget = null;
		showDeviceDetectionProgress(true);
		// This NullProgressMonitor is the monitor handed to the detector; the MonitorWrapper pairs
		// it with the progress bar and label.
		final IProgressMonitor detectionMonitor = new NullProgressMonitor();
		runningJobMonitor = new MonitorWrapper(progress, detectionMonitor);
		runningJobMonitor.setLabel(progressLabel);
		// A final copy is captured so this run's listener still holds its own monitor after a
		// later run replaces runningJobMonitor.
		final MonitorWrapper jobMonitor = runningJobMonitor;
		Job job = new Job("Detect BlackBerry device") {	//$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The job runs on a worker thread, so the progress widgets are touched through
				// syncExec. The MonitorWrapper is created on the UI thread before scheduling.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						progress.beginAnimatedTask();
						progressLabel.setText(Messages.SDKInstallWizard_Detecting_USB_Device);
					}
				});
				USBDeviceDetectorListener callback = new USBDeviceDetectorListener(jobMonitor);
				// The job returns OK whatever the outcome; found or not-found is reported only
				// through the listener's callbacks.
				IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(callback, Collections.singleton(TargetType.USB), detectionMonitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void enableNextPageButton(boolean enable){
		IWizardContainer wizardContainer = getContainer();
		if(wizardContainer instanceof SDKInstallerWizardDialog){
			SDKInstallerWizardDialog wizardDialog = (SDKInstallerWizardDialog)wizardContainer;
			// The dialog's Next button is enabled or disabled directly, then the button bar is
			// refreshed.
			wizardDialog.getButton(IDialogConstants.NEXT_ID).setEnabled(enable);
			wizardDialog.refreshButtonBar();
		}
	}

	protected void showDeviceDetectionProgress(boolean show) {
		progress.setVisible(show);
		progressLabel.setVisible(show);
	}

	/**
	 * Returns an approximate size hint (MB or GB) for the SDK download
	 */
	private String getDownloadSDKSizeHint(boolean downloadSimulator) {
		// Worked examples: outside Windows with the simulator, 480 + 750 = 1230. On Windows
		// without it, the size is 800.
		int downloadSize = 480; // base download
		if (SdkManagerUtils.isWindows()) {
			downloadSize = 800; // platform download
		}
		if(downloadSimulator){
			downloadSize += 750; // simulator download
		}
		StringBuilder sizeS = new StringBuilder();
		// Massage the number into a fancy string
		if (downloadSize < 1026) {
			sizeS.append(downloadSize);
			sizeS.append(" MB");
		} else {
			sizeS.append(String.format("%.02f", (float) downloadSize / 1024));
			sizeS.append(" GB");
		}
		// The MB or GB text is inserted into the localized size message.
		return String.format(Messages.SDKInstallWizard_Download_SDK_Size_Formatter, sizeS.toString());
	}
}
