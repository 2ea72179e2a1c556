/*
 * Builds a preference block that shows the active developer certificate's path and subject name,
 * with buttons to create a new certificate or pick an existing .p12 file. Each action sets
 * activeDeveloperCertificatePath, notifies the registered listeners and then refreshes the labels
 * through updateUI. fillComposite must run before setEnabled and before any label can show text,
 * because it creates the widgets and records the shell; until then updateUI does nothing. The
 * owning page reads the chosen path with getDeveloperCertificatePath and can push one in with
 * setDeveloperCertificatePath.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DeveloperCertificateBlock {

	private Button createNewCertificateButton;
	private Button selectActiveCertificateButton;
	private Label developerCertificatePathLabel;
	private Label developerCertificateNameLabel;
	/**
	 * Change listeners. The HashSet ignores a listener added twice and calls them in no fixed
	 * order.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();
	/**
	 * Null until the user picks or creates a certificate or a caller sets a path; updateUI shows
	 * nothing while it is null.
	 */
	private String activeDeveloperCertificatePath;
	private Shell shell;
	private IBlackBerryTabletSDKDescriptor sdk;

	/**
	 * @param sdk SDK instance (can be NULL)
	 */
	public DeveloperCertificateBlock(IBlackBerryTabletSDKDescriptor sdk) {
		this.sdk = sdk;
	}
	
	/**
	 * Replacing the SDK refreshes the labels at once, but they are rebuilt only if the new SDK
	 * passes validation.
	 */
	public void setSDK(IBlackBerryTabletSDKDescriptor sdk) {
		this.sdk = sdk;
		updateUI();
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	private void notifyListeners() {
		for (Listener listener: listeners) {
			// Listeners get a null event, so they learn only that the path changed and must read
			// it back with getDeveloperCertificatePath.
			listener.handleEvent(null);
		}
	}
	
	public void fillComposite(Composite parent) {
		
		shell = parent.getShell();
		Composite contents = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 0;
		gridData.horizontalIndent = 0;
		contents.setLayoutData(gridData);
		// A single column with zero margins lines the block up with the content of the surrounding
		// page.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);

		developerCertificatePathLabel = new Label(contents, SWT.NONE);
		developerCertificatePathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		developerCertificateNameLabel = new Label(contents, SWT.NONE);
		developerCertificateNameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

		Composite buttonsComposite = new Composite(contents, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonsComposite.setLayout(new GridLayout(2, false));
		
		createNewCertificateButton = new Button(buttonsComposite, SWT.NONE);
		createNewCertificateButton.setText(Messages.AbstractSigningPreferencePage_CreateCertificate);
		createNewCertificateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				createNewDeveloperCertificate();
				updateUI();
			};
		});
		
		selectActiveCertificateButton = new Button(buttonsComposite, SWT.NONE);
		selectActiveCertificateButton.setText(Messages.AbstractSigningPreferencePage_SelectCertificate);
		selectActiveCertificateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				selectActiveDeveloperCertificate();
				updateUI();
			};
		});
		// First refresh; it fills the labels only if a path and a valid SDK were already supplied.
		updateUI();		
	}
	
	/**
	 * The buttons exist only after fillComposite has run.
	 */
	public void setEnabled(boolean enabled) {
		createNewCertificateButton.setEnabled(enabled);
		selectActiveCertificateButton.setEnabled(enabled);
	}
	
	protected void selectActiveDeveloperCertificate() {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterExtensions(new String[] {"*.p12"}); //$NON-NLS-1$
		// The dialog opens in the local application directory from the SDK signer's host config,
		// so this step needs an SDK.
		dlg.setFilterPath(sdk.getBarSigner().getHostConfig().getLocalAppDir().toOSString());
		String path = dlg.open();
		// A cancelled dialog returns null, and the current path and the listeners are left as they
		// were.
		if (path != null) {
			activeDeveloperCertificatePath = path;
			notifyListeners();
		}
	}
	
	protected void createNewDeveloperCertificate() {

		CreateDevelopmentCertificateDialog dlg = new CreateDevelopmentCertificateDialog(shell, sdk.getBarSigner());
		if (dlg.open() == Window.OK) {
			ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(shell);
			// The one-element array lets the anonymous runnable hand its status back, because it
			// cannot assign to a local variable of this method.
			final IStatus[] status = new IStatus[] {Status.OK_STATUS};
			try {
				// fork=true runs the certificate creation off the UI thread while the progress
				// dialog is shown. cancelable=false hides the Cancel button.
				progressDlg.run(true, false,
						new IRunnableWithProgress() {
					
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						status[0] = sdk.getBarSigner().createDeveloperCertificate(dlg.getCertificatePath(), dlg.getDeveloperName(), dlg.getPassword(), dlg.isSaveCredentials(), monitor);
					}
				});
			} catch (InvocationTargetException e) {
				// An exception thrown inside the runnable is unwrapped, its message is shown, and
				// the method returns with the old path unchanged.
				MessageDialog.openError(shell, Messages.AbstractSigningPreferencePage_ErrorCreatingCertificate, e.getTargetException().getMessage());
				return;
			} catch (InterruptedException e) {
				MessageDialog.openError(shell, Messages.AbstractSigningPreferencePage_ErrorCreatingCertificate, e.getMessage());
				return;
			}
		
			// A non-OK status from the signer is reported in the same way. Only an OK status
			// adopts the new path and notifies the listeners.
			if (!status[0].isOK()) {
				MessageDialog.openError(shell, Messages.AbstractSigningPreferencePage_ErrorCreatingCertificate, status[0].getMessage());
			}

			else {
				activeDeveloperCertificatePath = dlg.getCertificatePath();
				notifyListeners();
			}
		}
	}
	
	private void updateUI() {
		
		// if we have not been constructed fully or we are not initialized skip out
		if (shell != null && activeDeveloperCertificatePath != null && sdk != null && 
			sdk.getValidator().validate().isOK()) {
		
			CertificateStatus devKeyStatus = sdk.getBarSigner().getDeveloperCertificateStatus(activeDeveloperCertificatePath);
			// A status that holds no certificate shows an empty publisher name instead of failing
			// on null.
			String developerName = devKeyStatus.getCertificate() == null ? "" : devKeyStatus.getCertificate().getSubjectDN().getName(); //$NON-NLS-1$
			developerCertificatePathLabel.setText(Messages.AbstractSigningPreferencePage_Path + activeDeveloperCertificatePath);
			developerCertificateNameLabel.setText(Messages.AbstractSigningPreferencePage_PublisherName + developerName);
		}
	}
	
	/**
	 * Accepts null; in that case updateUI leaves the labels as they were.
	 */
	public void setDeveloperCertificatePath(String path) {
		activeDeveloperCertificatePath = path;
		updateUI();
	}
	
	public String getDeveloperCertificatePath() {
		return activeDeveloperCertificatePath;
	}
}
