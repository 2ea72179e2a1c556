/*
 * Lets the user choose a zip file and, when moving to the next page, backs up the signing files to
 * it through the SDK's bar signer. The path is kept in the not-registered signing-registration
 * details taken from the model. Typing and the Browse dialog both end in update, which stores the
 * path, clears the status and re-arms the backup. pageChanged rebuilds the list of files that will
 * be exported, and pageChangingNext runs the backup in the wizard container and keeps the wizard
 * on this page if it fails.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.CreateDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperCertificateType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ImportDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.Activator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that exports the signing registration files.
 * 
 */
public class DeploymentSetupSigningExportPage extends AbstractDeploymentSetupPage {
    public static final String NAME = "SigningExport"; //$NON-NLS-1$

    private Text exportPathText;
    private Label itemsLabel;
    
    /**
     * True while the path has changed since the last successful backup. pageChangingNext clears it
     * after a success so that going Back and Next again does not repeat the export. update sets it
     * again.
     */
    private boolean performActionOnNext = true;
    
    private RegisterSigningRegistrationDetails details;
    
    /**
     * Constructor. Creates a new DeploymentSetupSigningExportPage.
     * 
     * @param model The Deployment SetupWizard Descriptor class that contains
     *            the data used within the Deployment Setup Wizard.
     */
    protected DeploymentSetupSigningExportPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupSigningExportPage_title, model);      
        // The cast assumes the model returns a RegisterSigningRegistrationDetails for
        // NOT_REGISTERED. The page reads and writes this same object for its whole life.
        details = (RegisterSigningRegistrationDetails)
            model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
    }
    
	public void createControl(Composite parent) {
		super.createControl(parent);
		
        composite.setLayout(new GridLayout(3, false));
        
        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.DeploymentSetupSigningExportPage_description);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 575;
        gd.horizontalSpan = 3;
        label.setLayoutData(gd);

        // pageChanged fills this label with one absolute path per line.
        itemsLabel = new Label(composite, SWT.WRAP);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;        
        // horizontalIndent still holds its default of zero here, so the hint works out to 575.
        gd.widthHint = 575 - gd.horizontalIndent;
        itemsLabel.setLayoutData(gd);
        
    	createVerticalSpacer(composite, 3);
        
		Label dtCsjPathLabel = new Label(composite, SWT.NONE);
		dtCsjPathLabel.setText(Messages.DeploymentSetupSigningExportPage_exportLocation);
				
		exportPathText = new Text(composite, SWT.BORDER);
		exportPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (details.getExportPath() != null)
            exportPathText.setText(details.getExportPath());
		exportPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}
		});
		// The field is disabled, so the Browse dialog is the only way to set it. The modify
		// listener still fires when the dialog writes the text.
		exportPathText.setEnabled(false);
		
		Button dtCsjPathButton = new Button(composite, SWT.NONE);
		dtCsjPathButton.setText(Messages.DeploymentSetupSigningExportPage_browse);
		dtCsjPathButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
                // This save dialog asks the user to confirm before replacing an existing file.
                // Browsing starts in the signer's local application directory.
                dlg.setOverwrite(true);
                dlg.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
                dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());
                String path = dlg.open();
                // A null result means the dialog was cancelled, so the current path stays.
                if (path != null) {
                    exportPathText.setText(path);
                    update();
                }
			}
		});
		
		createVerticalFillSpacer(composite, 3);
        createStatusBlock(composite, 3, null, null);	
	}
	
	private void update() {
		String exportPath = exportPathText.getText().trim();
        details.setExportPath(exportPath);
        performActionOnNext = true;
        // Clearing the status removes the error from an earlier failed backup as soon as the path
        // changes.
        statusBlock.setStatus(null);
	}

    protected void pageChanged(PageChangedEvent event) {
        StringBuilder items = new StringBuilder();
        BarSignerTool barSigner = model.getSDK().getBarSigner();
        File signerDbFile = barSigner.getBarsignerDBFile();
        // Each signer file is listed only when the bar signer returns it and it exists on disk.
        // Files that are absent are left out.
        if (signerDbFile != null && signerDbFile.exists()) {
            items.append(signerDbFile.getAbsolutePath());
            items.append("\n"); //$NON-NLS-1$
        }
        
        File signerCskFile = barSigner.getBarsignerCSKFile();
        if (signerCskFile != null && signerCskFile.exists()) {
            items.append(signerCskFile.getAbsolutePath());
            items.append("\n"); //$NON-NLS-1$
        }
        
        // The certificate path is added last, with no trailing newline. Certificate types other
        // than CREATE and IMPORT add no line.
        switch (model.getSelectedDeveloperCertificate()) {
            case CREATE : {
                items.append(((CreateDeveloperCertificateDetails)model.getDeveloperCertificateDetails(
                    DeveloperCertificateType.CREATE)).getPath());
                break;
            }
            
            case IMPORT : {
                items.append(((ImportDeveloperCertificateDetails)model.getDeveloperCertificateDetails(
                    DeveloperCertificateType.IMPORT)).getPath());
                break;
            }
        }
        
        itemsLabel.setText(items.toString());
        // The new text can change the label's height, so the composite is laid out again.
        composite.layout();
    }
    
    protected void pageChangingNext(PageChangingEvent event) {
        final String exportPath = exportPathText.getText().trim();
        // A blank path skips the backup, so the user can move on without exporting. A path that
        // was already backed up and has not changed since also skips it.
        if (exportPath.length() > 0 && performActionOnNext) {
            
            // The runnable can only capture final locals, so this one-element array carries its
            // result back out.
            final IStatus[] status = new IStatus[1];
            try {
                // The arguments fork the work off the UI thread and offer no cancel button. The
                // wizard stays blocked until the backup returns.
                getContainer().run(true, false, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) 
                        throws InvocationTargetException, InterruptedException {       
                        
                        status[0] = model.getSDK().getBarSigner().backup(
                            Path.fromOSString(exportPath), monitor);                              
                    }
                });            
            } catch (InvocationTargetException e) {
                Activator.error(e);
            } catch (InterruptedException e) {
                Activator.error(e);
            }     
            
            // If the run threw, status[0] is still null. The status block is then cleared, and the
            // null check below still holds the page.
            statusBlock.setStatus(status[0]);
            
            if (status[0] == null || !status[0].isOK()) {
                // Setting doit to false keeps the wizard on this page, so the user sees the error
                // and can pick another path.
                event.doit = false;
            } else {
                performActionOnNext = false;
            }
        }
    }
}
