/*
 * Offers to back up signing files to a zip archive before moving on, or to skip. On the first
 * visit, pageChanged lists the paths of whichever BBID token and developer certificate files
 * exist, then validates the page. The export path field is read-only and is set through a Save
 * dialog. update() checks the path and resets the complete flag. On Next, pageChangingNext runs
 * the bar signer's backup in the wizard container, keeps the page on failure, and on success
 * stores the path in the shared registration details.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeploymentSetupSigningExportPage extends AbstractDeploymentSetupPage {

	public static final String NAME = "SigningExport"; //$NON-NLS-1$
	
	private Text exportPathText;
	private Label itemsLabel;
	private RegisterSigningRegistrationDetails details;
	private Button backupOption;
	private Button skipOption;
	private Button dtCsjPathButton;
	/**
	 * True after a successful backup. update() resets it on any option or path change, so Next
	 * only backs up again after such an edit.
	 */
	private boolean complete = false;

	protected DeploymentSetupSigningExportPage(DeploymentSetupWizardDescriptor model)
	{
		super(NAME, Messages.DeploymentSetupSigningExportPage_title, model);
		// The not-registered signing details; a successful export path is stored here and used to
		// prefill the field when the controls are built.
		this.details = (RegisterSigningRegistrationDetails) model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		SelectionAdapter optionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The page description follows whichever radio is now selected, and then the page
				// is revalidated.
				if (backupOption.getSelection())
					setDescription(Messages.DeploymentSetupSigningExportPage_backupMessage);
				else 
					setDescription(Messages.DeploymentSetupSigningExportPage_skipMessage);
				update();
			}
		};
		
		composite.setLayout(new GridLayout(1, false));
		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.DeploymentSetupSigningExportPage_description);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		label.setLayoutData(gd);
		
		createVerticalSpacer(composite);

        backupOption = new Button(composite, SWT.RADIO);
        backupOption.setSelection(true);
        backupOption.setText(Messages.DeploymentSetupSigningExportPage_backupOption);
        backupOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        backupOption.addSelectionListener(optionListener);

        Composite infoComposite = new Composite(composite, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        infoComposite.setLayoutData(gd);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        infoComposite.setLayout(layout);

		itemsLabel = new Label(infoComposite, SWT.WRAP);
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
	    // This GridData is new, so its horizontalIndent is still 0 and the width hint comes out as
	    // 575, matching the description label.
	    gd.widthHint = 575 - gd.horizontalIndent;
		itemsLabel.setLayoutData(gd);
		
		createVerticalSpacer(composite);

		Label dtCsjPathLabel = new Label(infoComposite, SWT.NONE);
		dtCsjPathLabel.setText(Messages.DeploymentSetupSigningExportPage_exportLocation);
		
        exportPathText = new Text(infoComposite, SWT.BORDER | SWT.READ_ONLY);
        exportPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (details.getExportPath() != null)
			exportPathText.setText(details.getExportPath());		
		exportPathText.setEditable(false);
		
		dtCsjPathButton = new Button(infoComposite, SWT.NONE);
		dtCsjPathButton.setText(Messages.DeploymentSetupSigningExportPage_browse);
		dtCsjPathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog (getShell(), SWT.SAVE);
				// The dialog asks before overwriting; update() still marks an existing file with a
				// warning.
				dlg.setOverwrite(true);
				dlg.setFilterExtensions(new String[]{"*.zip"}); //$NON-NLS-1$
				// Browsing starts in the bar signer host config's local app directory.
				dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());				
				String path = dlg.open();
				if (path != null) {
					exportPathText.setText(path);
					update();
				}
			}
		});

		skipOption = new Button(composite, SWT.RADIO);
        skipOption.setText(Messages.DeploymentSetupSigningExportPage_skipOption);
        skipOption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        skipOption.addSelectionListener(optionListener);
	}
	
	/**
	 * Enables the path field and Browse button only for backup. With backup selected, an existing
	 * file gives a non-blocking warning, a new path clears the field's status and an empty path is
	 * an error. Skip clears all status.
	 */
	private void update() {

		boolean backup = backupOption.getSelection();
		
		exportPathText.setEnabled(backup);
		dtCsjPathButton.setEnabled(backup);
		complete = false;
		
		if (backup) {
			String exportPath = exportPathText.getText().trim();
			
			if (exportPath.length() > 0) {
				File file = new File(exportPath);
				if (file.exists())
					setStatus(exportPathText, createStatus(Messages.DeploymentSetupSigningExportPage_exportFileExistsWarning, IStatus.WARNING));
				else
					removeStatus(exportPathText);
			}
			else {
				setErrorStatus(exportPathText, Messages.DeploymentSetupSigningExportPage_specifyExportLocation);
			}
		}
		else
			clearStatus();		
	}

	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		if (firstVisit) {

			// Lists only files that exist, one absolute path per line, and is built on the first
			// visit only.
			StringBuilder items = new StringBuilder();

			BarSignerTool barSigner = model.getSDK().getBarSigner();
			File tokenFile = barSigner.getDefaultBBIDTokenPath().toFile();
			if (tokenFile != null && tokenFile.exists()) {
				items.append(tokenFile.getAbsolutePath());
				items.append("\n"); //$NON-NLS-1$
			}

			File devCertFile = barSigner.getDeveloperCertificateDefaultPath().toFile();
			if (devCertFile != null && devCertFile.exists()) {
				items.append(devCertFile.getAbsolutePath());
				items.append("\n"); //$NON-NLS-1$
			}	
			
			itemsLabel.setText(items.toString());

			update();
			// Lays out again because the label's text and height have just changed.
			composite.layout();
		}
	}

	@Override
	protected void pageChangingNext(PageChangingEvent event) {
		// The backup runs only if it is not already done. When complete and backup is still
		// selected, nothing runs and event.doit is left as it is, so the page advances.
		if (!complete && backupOption.getSelection()) {
			complete = event.doit = backup();
		}
		else if (skipOption.getSelection()) {
			// Skip records a CANCEL-severity status and lets the page advance.
			setStatus(createStatus(Messages.DeploymentSetupSigningExportPage_skippedMessage, IStatus.CANCEL));
		}
	}
	
	private boolean backup() {
		boolean result = false;
		final String exportPath = exportPathText.getText().trim();
		
		// A one-element array carries the job's status out of the anonymous runnable.
		final IStatus[] status = new IStatus[1];
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The wizard's progress monitor is passed straight to the backup.
					status[0] = model.getSDK().getBarSigner().backup(Path.fromOSString(exportPath), true, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			Activator.error(e);
		} catch (InterruptedException e) {
			Activator.error(e);
		}
		// If the job threw an exception, no status was set. The failure is only logged, and the
		// page stays put without a message.
		if (status[0] == null)
			return result;
		
		
		if (status[0].isOK()) {
			result = true;
			setStatus(Messages.DeploymentSetupSigningExportPage_backupSuccessMessage);
			
			// Stored so the field is prefilled with this path when the page is built again.
			details.setExportPath(exportPath);
		}
		else
			setErrorMessage(status[0].getMessage());
		return result;
	}
}
