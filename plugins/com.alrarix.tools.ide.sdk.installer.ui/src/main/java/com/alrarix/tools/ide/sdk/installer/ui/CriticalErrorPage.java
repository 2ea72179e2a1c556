/*
 * Shows an error page in the SDK installer wizard when the internet or the SDK update site cannot
 * be reached, with a Retry button that checks again. Retry tests the internet connection on the UI
 * thread. If that succeeds, it schedules a background Job that fetches the API baseline and
 * queries the SDK manager, and sends progress and the final widget updates back to the display
 * thread. The connectionStatus field is written by the constructor, the Retry handler and the job,
 * and updateUI reads it to choose the texts and whether Next is enabled.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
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

public class CriticalErrorPage extends AbstractSDKInstallationWizardPage {

    public static final String CRITICAL_ERROR_PAGE = "CriticalErrorPage"; //$NON-NLS-1$

    protected boolean pageCompleted = false;

    protected Label infoLabel;

    protected Label messageLabel;

    protected ProgressIndicator progress;

    protected Label progressLabel;

    /**
     * Created in createControl and owned by this page, so dispose must release it.
     */
    protected Font progressLabelFont;

    /**
     * Starts as the status passed to the constructor and is overwritten by each retry, including
     * from the job's worker thread.
     */
    SDKInstallerWizardModel.Connection_Status connectionStatus;

    public CriticalErrorPage(SDKInstallerWizardModel model,

            SDKInstallerWizardModel.Connection_Status status) {

        super(CRITICAL_ERROR_PAGE, 50, model);

        this.connectionStatus = status;

    }

    public void dispose() {

        // The font is checked for null because dispose can run before createControl, and checked
        // for isDisposed so it is not released twice.
        if (progressLabelFont != null && !progressLabelFont.isDisposed())

            progressLabelFont.dispose();

        super.dispose();

    }

    @Override

    public void createControl(Composite parent) {

        super.createControl(parent);

        // Uses the composite built by super.createControl, so the superclass call above must come
        // first.
        Composite contentSection = new Composite(composite, SWT.NONE);

        FormLayout titleLayout = new FormLayout();

        contentSection.setLayout(titleLayout);

        contentSection.setBackground(composite.getBackground());

        this.infoLabel = new Label(contentSection, SWT.WRAP);

        this.infoLabel.setBackground(parent.getBackground());

        this.infoLabel.setFont(boldFont);

        this.infoLabel.setForeground(containerDialog.getColor(
                "com.alrarix.tools.ide.sdk.installer.ui.Text.Red"));

        // This layout data has no attachments, so the heading sits at the top-left and the other
        // controls are placed below it.
        FormData infoLabelLData = new FormData();

        this.infoLabel.setLayoutData(infoLabelLData);

        this.messageLabel = new Label(contentSection, SWT.WRAP);

        this.messageLabel.setBackground(parent.getBackground());

        FormData messageLabelLData = new FormData();

        messageLabelLData.top = new FormAttachment(infoLabel, 5);

        messageLabelLData.left = new FormAttachment(0);

        messageLabelLData.right = new FormAttachment(100);

        this.messageLabel.setLayoutData(messageLabelLData);

        final Button refreshButton = new Button(contentSection, SWT.PUSH);

        refreshButton.setText(Messages.CriticalErrorPage_Retry);

        FormData lButtonData = new FormData();

        lButtonData.top = new FormAttachment(messageLabel, 15);

        lButtonData.left = new FormAttachment(10, 0);

        refreshButton.setLayoutData(lButtonData);

        refreshButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {

                // Swaps the button for the progress widgets while the check runs; each path below
                // swaps them back.
                refreshButton.setVisible(false);

                progress.setVisible(true);

                progressLabel.setVisible(true);

                // Starts each retry pessimistic: if the internet test fails, or the job finds no
                // SDKs, updateUI shows the no-internet texts.
                connectionStatus = SDKInstallerWizardModel.Connection_Status.NO_INTERNET_ACCESS;

                //test internet connection first

                boolean hasInternetConnection = SDKInstallerWizard
                        .testInternetConnection();

                // The internet test runs synchronously inside the selection handler, so the dialog
                // is blocked until it returns; only the baseline fetch is moved into the Job.
                if (hasInternetConnection) {

                    Job job = new Job(

                    Messages.CriticalErrorPage_Fetching_API_Levels) {

                        @Override

                        protected IStatus run(final IProgressMonitor monitor) {

                            // run executes on a worker thread, so widget calls are posted to the
                            // display thread; this runnable binds the indicator and label to the
                            // job's monitor.
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override

                                public void run() {

                                    MonitorWrapper monitorWrapper = new MonitorWrapper(
                                            progress, monitor);

                                    monitorWrapper.setLabel(progressLabel);

                                    progress.beginAnimatedTask();

                                }

                            });

                            // A trace of the cases: result OK with a non-empty SDK list gives
                            // GOOD_ACCESS; result OK with a null or empty list leaves
                            // NO_INTERNET_ACCESS; a result that is not OK gives
                            // NO_ACCESS_TO_SDK_UPDATESITE.
                            final IStatus result = SDKInstallerWizard
                                    .fetchAPIBaseline(monitor);

                            if (result.isOK()) {

                                Collection<IInstallableSdkComponent> sdks = ISDKManager.INSTANCE

                                        .getAvailableSDKs();

                                if (sdks != null && !sdks.isEmpty()) {

                                    connectionStatus = SDKInstallerWizardModel.Connection_Status.GOOD_ACCESS;

                                }

                            } else {

                                connectionStatus = SDKInstallerWizardModel.Connection_Status.NO_ACCESS_TO_SDK_UPDATESITE;

                            }

                            // Posted after the status is decided, so the runnable reads the final
                            // connectionStatus; it hides the progress widgets and shows Retry
                            // again unless access is good.
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override

                                public void run() {

                                    boolean connectionEstablished = true;

                                    if (connectionStatus != SDKInstallerWizardModel.Connection_Status.GOOD_ACCESS) {

                                        connectionEstablished = false;

                                    }

                                    progress.setVisible(false);

                                    progressLabel.setVisible(false);

                                    refreshButton

                                            .setVisible(!connectionEstablished);

                                    updateUI();

                                }

                            });

                            // The job reports OK even when the fetch fails; the outcome reaches
                            // the page only through connectionStatus.
                            return Status.OK_STATUS;

                        }

                    };

                    job.schedule();

                } else {

                    // No internet: the widget changes happen directly because this branch is still
                    // on the UI thread.
                    progress.setVisible(false);

                    progressLabel.setVisible(false);

                    refreshButton.setVisible(true);

                    updateUI();

                }

            }

            @Override

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        // The indicator spans 5% to 35% of the width at the same top offset as Retry; visibility
        // toggling keeps only one of them shown.
        this.progress = new ProgressIndicator(contentSection);

        FormData pData = new FormData();

        pData.left = new FormAttachment(5, 0);

        pData.right = new FormAttachment(35, 0);

        pData.top = new FormAttachment(messageLabel, 15);

        this.progress.setLayoutData(pData);

        progressLabel = new Label(contentSection, SWT.WRAP);

        // Copies the default font's data at a height of 9; the new Font is an OS resource,
        // released in dispose.
        FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();

        for (int i = 0; i < fontdata.length; i++) {

            fontdata[i].setHeight(9);

        }

        progressLabelFont = new Font(Display.getCurrent(), fontdata);

        progressLabel.setText(Messages.CriticalErrorPage_Connecting_To_Internet);

        progressLabel.setFont(progressLabelFont);

        FormData labelData = new FormData();

        labelData.left = new FormAttachment(progress, 5, SWT.RIGHT);

        labelData.right = new FormAttachment(100, 0);

        labelData.top = new FormAttachment(messageLabel, 15);

        progressLabel.setLayoutData(labelData);

        // The progress widgets stay hidden until Retry is pressed; updateUI then fills the labels
        // from the constructor's status.
        progress.setVisible(false);

        progressLabel.setVisible(false);

        updateUI();

    }

    @Override

    public void pageChanged() {

        // Applies only inside SDKInstallerWizardDialog: it hides Finish and Back and disables Next
        // until updateUI enables it.
        IWizardContainer wizardContainer = getContainer();

        if (wizardContainer instanceof SDKInstallerWizardDialog) {

            ((SDKInstallerWizardDialog) wizardContainer).getButton(
                    IDialogConstants.FINISH_ID).setVisible(false);

            ((SDKInstallerWizardDialog) wizardContainer).getButton(
                    IDialogConstants.BACK_ID).setVisible(false);

            ((SDKInstallerWizardDialog) wizardContainer).getButton(
                    IDialogConstants.NEXT_ID).setEnabled(false);

            ((SDKInstallerWizardDialog) wizardContainer).refreshButtonBar();

        }

    }

    @Override

    public void updateModel() {

        // No-op: the page writes nothing back to the model.
        ;

    }

    @Override

    public void syncUIFromModel() {

        // No-op: the page's display depends only on connectionStatus.
        ;

    }

    /**
     * Maps connectionStatus to texts: NO_INTERNET_ACCESS and NO_ACCESS_TO_SDK_UPDATESITE each get
     * their own error texts, and any other value, such as GOOD_ACCESS, counts as success and
     * enables Next.
     */
    void updateUI() {

        boolean enableNext = false;

        if (connectionStatus == SDKInstallerWizardModel.Connection_Status.NO_INTERNET_ACCESS) {

            infoLabel

                    .setText(Messages.CriticalErrorPage_No_Internet);

            messageLabel

                    .setText(Messages.CriticalErrorPage_Need_Internet);

        } else if (connectionStatus == SDKInstallerWizardModel.Connection_Status.NO_ACCESS_TO_SDK_UPDATESITE) {

            infoLabel

                    .setText(Messages.CriticalErrorPage_Can_Not_Access_SDKSite);

            messageLabel

                    .setText(Messages.CriticalErrorPage_Contact_BlackBerry);

        }

        else {

            infoLabel

                    .setText(Messages.CriticalErrorPage_Access_SDKSite_Successfully);

            // Changes the heading from the red set in createControl to green.
            infoLabel.setForeground(containerDialog.getColor(

                    "com.alrarix.tools.ide.sdk.installer.ui.Text.Green"));

            messageLabel

                    .setText(Messages.CriticalErrorPage_Press_Next);

            enableNext = true;

        }

        // Resizes both labels to fit their new texts, which differ in length between the cases.
        infoLabel.pack(true);

        messageLabel.pack(true);

        IWizardContainer wizardContainer = getContainer();

        // The Next button state is pushed only when the container is SDKInstallerWizardDialog; the
        // button bar is then refreshed so the change shows.
        if (wizardContainer instanceof SDKInstallerWizardDialog) {

            ((SDKInstallerWizardDialog) wizardContainer).getButton(

                    IDialogConstants.NEXT_ID).setEnabled(enableNext);

            ((SDKInstallerWizardDialog) wizardContainer).refreshButtonBar();

        }

    }

}
