/*
 * Shows a title-area dialog that asks for a target's password, with a checkbox to save it. A
 * modify listener copies the field into password on every change, and a selection listener mirrors
 * the checkbox into saveCredentials. Both values are plain fields, so getCredentials and
 * isSaveCredentials still work after the dialog closes and its widgets are gone.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITargetCredentials;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog prompts the user for the password
 * of a device.
 *
 */
public class TargetLoginDialog extends TitleAreaDialog {
	private Text passwordText;	
	private Button saveCredentialsButton;

	private String password;
	private boolean saveCredentials;
	
	private String targetDescription;
		
	/**
	 * serverDescription is appended to the localized prompt in the dialog message. The credentials
	 * provider passes the target's hostname here.
	 */
	public TargetLoginDialog(String serverDescription, Shell shell) {
		super(shell);
		this.targetDescription = serverDescription;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {		
		setTitle(Messages.QNXTargetLoginDialog_login);
		setMessage(Messages.QNXTargetLoginDialog_provideCredentials + targetDescription);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));	
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				validateFields();
			}
		};				
		
		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.QNXTargetLoginDialog_password);
		passwordLabel.setLayoutData(new GridData());
		
		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// The echo character masks the typed characters on screen, while getText still returns the
		// real text.
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.addModifyListener(modifyListener);
		
		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.QNXTargetLoginDialog_savePassword);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		
		// Called once here so that password holds the empty text rather than null even if the user
		// never types. As a result, getCredentials returns an object after OK.
		validateFields();
		return composite;
	}
	
	private void validateFields() {
		password = passwordText.getText();
	}
	
	/**
	 * Returns null only if the dialog area was never created. The returned object reads password
	 * on each call rather than copying it.
	 */
	public ITargetCredentials getCredentials() {
		ITargetCredentials result = null;
		if(password != null) {
			result = new ITargetCredentials() {
				@Override
				public String getPassword() {
					return TargetLoginDialog.this.password;
				}
				
			};
		}
		
		return result;
	}
	
	/**
	 * Stays false unless the user toggles the checkbox, since the button starts unchecked and the
	 * field defaults to false.
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}
}
