/*
 * Page where the user gets a BBID token to register for signing. It subscribes to the singleton
 * SigningEventManager when constructed and unsubscribes in dispose, and it starts incomplete.
 * createControl embeds a BBIDTokenAcquisitionBlock whose action first validates its fields and
 * reports problems on this page. When a download-complete event arrives, bbidTokenDownloadComplete
 * posts to the UI thread to show the result and set the page complete or incomplete.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.BBIDTokenAcquisitionBlock;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeploymentSetupSigningRegistrationPage extends AbstractDeploymentSetupPage implements ISigningListener {
    public static final String NAME        = "SigningRegistration";

    
    private Label statusLabel;
    private Shell shell;
  
    protected DeploymentSetupSigningRegistrationPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupSigningRegistrationPage_title, model);

        // Subscribes before the controls exist. An event that arrives before createControl is
        // dropped by the null-shell check in the callback.
        SigningEventManager.INSTANCE.addListener(this);
        setDescription(Messages.DeploymentSetupSigningRegistrationPage_registerMessage);

        // Next stays disabled until a successful token download.
        setPageComplete(false);
    }
    
    @Override
    public void dispose() {
        // Unsubscribes so the singleton manager stops calling back into this disposed page.
        SigningEventManager.INSTANCE.removeListener(this);
    }


    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // Keeps the shell so the listener callback can post work to its display.
        shell = composite.getShell();
        composite.setLayout(new GridLayout(1, false));

        Label description = new Label(composite, SWT.WRAP);
        description.setText(Messages.SigningBlock_BBIDTokenRegistrationDetailedMessage);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 575;
        description.setLayoutData(gd);

        createVerticalSpacer(composite);

        File defaultDevCert = new File(model.getSDK().getBarSigner().getDeveloperCertificateDefaultPath().toOSString());
        // Passes true when the default developer certificate file is absent.
        BBIDTokenAcquisitionBlock bbidBlock = new BBIDTokenAcquisitionBlock(!defaultDevCert.exists()) {
            
            @Override
            protected void runAction() {
                // Clears earlier errors and validates first. An invalid field is marked on its
                // control, and the block's action does not run.
                DeploymentSetupSigningRegistrationPage.this.clearStatus();
                StatusWithControl status = validateFields();
                if (status.getStatus().isOK()) {
                    super.runAction();
                } else {
                    DeploymentSetupSigningRegistrationPage.this.setErrorStatus(status.getControl(), status.getStatus().getMessage());
                }
            }
        };
        Composite bbidBlockComposite = bbidBlock.createContents(composite);
        bbidBlockComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        statusLabel = new Label(composite, SWT.WRAP);
        // Hidden until a download result arrives.
        statusLabel.setVisible(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.CENTER;
        statusLabel.setLayoutData(gd);
    }

    /**
     * Widget updates and setPageComplete are queued with asyncExec so they run on the UI thread
     * whichever thread reports the event.
     */
    public void bbidTokenDownloadComplete(final IStatus status) {
        if (shell != null) {
            shell.getDisplay().asyncExec(new Runnable() {
    
                public void run() {
                    statusLabel.setVisible(true);
                    if (status.isOK()) {
                        statusLabel.setText("BBID token download complete.");
                        setPageComplete(true);
                    } else {
                        statusLabel.setText("There was a problem downloading the BBID token: " + status.getMessage());
                        setPageComplete(false);
                    }
                    // Re-lays out the page so the newly shown label and its text get room.
                    composite.layout();
                }
                
            });
        }
    }
}
