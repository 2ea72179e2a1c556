/*
 * A wizard page that shows the progress of downloading and installing the SDK. pageChanged hides
 * Back and Next and calls downloadSDK, which schedules a background Job. The job runs
 * installSDKIUs through a MonitorWrapper that drives the ProgressIndicator and progressLabel, then
 * creates a device target when the manager has a device name. When the job ends, a listener posts
 * UI work to the display thread: it hides the progress widgets, marks the page complete, hides
 * Cancel and shows the success or failure text. On failure it also shows Finish, renamed to exit.
 * cancelPressed asks for confirmation before cancelling the job.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SDKInstallationProgressWizardPage extends AbstractSDKInstallationWizardPage {
	public static final String SDK_INSTALLATION_PROGRESS_WIZARD_PAGE = "SDKInstallationProgressWizardPage"; //$NON-NLS-1$
	public static final String SDK_INSTALLATION_JOB_NAME = "Download and Install SDK"; //$NON-NLS-1$
	protected Label downloadLabel;
	protected Label resultLabel;
	protected Label warningLabel;
	protected ProgressIndicator progress;
	protected Label progressLabel;
	/**
	 * Created in createControl and released in dispose; the page owns it.
	 */
	private Font progressLabelFont;
	private Job downloadSDKJob;
	private Composite contents;

	public SDKInstallationProgressWizardPage(SDKInstallerWizardModel wizardModel) {
		super(SDK_INSTALLATION_PROGRESS_WIZARD_PAGE, 100, wizardModel);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);

		contents = new Composite(composite, SWT.NONE);
		contents.setBackground(composite.getBackground());
		contents.setLayout(new GridLayout(1, false));

		downloadLabel = new Label(contents, SWT.WRAP);
		downloadLabel.setText(Messages.SDKInstallWizard_Download_and_Install);
		downloadLabel.setFont(boldFont);
		downloadLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

		resultLabel = new Label(contents, SWT.WRAP);
		// Starts with the success text and stays hidden until the job ends; the failure path
		// overwrites the text.
		resultLabel.setText(Messages.SDKInstallWizard_Installation_Succeeds);
		resultLabel.setFont(boldFont);
		resultLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		resultLabel.setVisible(false);

		warningLabel = new Label(contents, SWT.WRAP);
		warningLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		warningLabel.setForeground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.Text.Red")); //$NON-NLS-1$
		warningLabel.setVisible(false);

		progress = new ProgressIndicator(contents);
		progress.setVisible(true);
		progress.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

		progressLabel = new Label(contents, SWT.CENTER | SWT.WRAP);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		// With SWT.WRAP, the 700-pixel width hint makes long subtask text wrap instead of widening
		// the page.
		gd.widthHint = 700;
		progressLabel.setLayoutData(gd);

		FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			// Every font-data entry is set to height 9 before the page creates its own Font from
			// them.
			fontdata[i].setHeight(9);
		}
		progressLabelFont = new Font(Display.getCurrent(), fontdata);
		progressLabel.setFont(progressLabelFont);
	}

	public void dispose() {
		// Only the page's own font is released here, before the inherited dispose runs.
		if (!progressLabelFont.isDisposed())
			progressLabelFont.dispose();
		super.dispose();
	}

	public void downloadSDK() {
		// Only the DOWNLOAD_SIMULATOR_MACHING_SDK selection turns on simulator installation; every
		// other selection downloads the SDK only.
		boolean downloadSDKOnly = true;
		if (wizardModel.getDownloadSDK() == SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SIMULATOR_MACHING_SDK)
			downloadSDKOnly = false;

		wizardModel.getSDKInstallerManager().setInstallSimulator(!downloadSDKOnly);

		downloadSDKJob = new Job(SDK_INSTALLATION_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					MonitorWrapper monitorWrapper = new MonitorWrapper(progress, monitor) {
						// Drops the text from the last "from" up to the first '(' after it. For example,
						// "Fetching a.zip from host (2 of 5)" becomes "Fetching a.zip (2 of 5)".
						// With no '(', everything from "from" on is dropped. Text without "from"
						// passes through unchanged.
						public void subTask(String name) {
							String preString = "";
							String postString = "";
							int pos = name.lastIndexOf("from");
							if (pos != -1) {
								preString = name.substring(0, pos);
								pos = name.indexOf('(', pos);
								if (pos != -1)
									postString = name.substring(pos, name.length());
								name = preString + postString;
							}
							super.subTask(name);
						}
					};
					monitorWrapper.setLabel(progressLabel);
					monitorWrapper.beginTask(SDK_INSTALLATION_JOB_NAME, 100);
					// A non-OK status is returned at once, which skips target creation and becomes
					// the result the done listener sees.
					IStatus status = wizardModel.getSDKInstallerManager().installSDKIUs(monitorWrapper);
					if (!status.isOK())
						return status;

					SDKInstallerManager manager = wizardModel.getSDKInstallerManager();
					String name = manager.getDeviceName();
					// A target is created only when the manager reports a device name; its
					// hostname and password come from the same manager.
					if (name != null) {
						String hostname = manager.getDeviceHostname();
						String password = manager.getDevicePassword();
						BBTTargetUIUtil.createTarget(name, hostname, password, monitorWrapper);
					}
				} catch (CoreException e) {
					SDKInstallerUIPlugin.error(e);
					return e.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		downloadSDKJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				
				// done runs on the job's thread, so it returns early if the page's widgets are
				// already gone.
				if (progress == null || progress.isDisposed())
					return;
				
				// Widget updates must run on the UI thread, so they are posted with asyncExec.
				progress.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						downloadLabel.setVisible(false);
						progress.setVisible(false);
						progressLabel.setVisible(false);
						// The page is marked complete on both success and failure, and Cancel is
						// hidden either way.
						pageCompleted = true;
						refreshDialogButton(IDialogConstants.CANCEL_ID, false);
						// On success only the navigation buttons are refreshed, and resultLabel
						// keeps its preset success text.
						if (event.getResult().isOK()) {
							refreshWizardNavigationButtons();
						} else {
							refreshDialogButton(IDialogConstants.FINISH_ID, true);
							IWizardContainer wizardContainer = getContainer();
							// Finish is renamed to the exit text only when the container is an
							// SDKInstallerWizardDialog.
							if (wizardContainer instanceof SDKInstallerWizardDialog) {
								((SDKInstallerWizardDialog)wizardContainer).getButton(IDialogConstants.FINISH_ID).setText(Messages.SDKInstallationProgressWizardPage_Exit);
								refreshWizardNavigationButtons();
							}
							resultLabel.setText(Messages.SDKInstallWizard_Installation_Fails);
							warningLabel.setText(Messages.SDKInstallationProgressWizardPage_Reinstall_Help_Message);
							resultLabel.pack(true);
						}
						resultLabel.setVisible(true);
						warningLabel.setVisible(true);
						// Re-layout and pack because labels changed text and visibility after the
						// page was built.
						contents.layout();
						contents.pack();
					}
				});
			}
		});

		downloadSDKJob.schedule();
	}

	protected boolean cancelPressed() {
		// No (index 1) is the default. Only Yes (index 0) cancels the job and returns true. For a
		// running job, Job.cancel only flags its monitor.
		MessageDialog dialog = new MessageDialog(getShell(), Messages.SDKInstallWizard_Cancel_The_Installation, null, Messages.SDKInstallWizard_Cancel_Installation_Question, MessageDialog.QUESTION, new String[] { Messages.SDKInstallationProgressWizardPage_Yes, Messages.SDKInstallationProgressWizardPage_No }, 1);
		if (dialog.open() == 0) {
			if (downloadSDKJob != null)
				downloadSDKJob.cancel();
			return true;
		} 
		
		return false;
	}

	private void refreshDialogButton(int buttonID, boolean visible) {
		IWizardContainer wizardContainer = getContainer();
		// Does nothing when the container is not an SDKInstallerWizardDialog.
		if (wizardContainer instanceof SDKInstallerWizardDialog) {
			((SDKInstallerWizardDialog)wizardContainer).getButton(buttonID).setVisible(visible);
			((SDKInstallerWizardDialog)wizardContainer).refreshButtonBar();
		}
	}

	public void pageChanged() {
		// Each call hides Back and Next and schedules a new installation job.
		refreshDialogButton(IDialogConstants.BACK_ID, false);
		refreshDialogButton(IDialogConstants.NEXT_ID, false);
		downloadSDK();
	}
	
	public void updateModel() {
		// Nothing to do here
	}

	public void syncUIFromModel() {
		// Nothing to do here
	}
}
