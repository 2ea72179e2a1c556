/*
 * Shows a modal password prompt whose message is supplied by the caller, with a masked password
 * field and a checkbox for remembering the credentials. Every edit of the field re-runs
 * validateFields, which enables OK only when the trimmed text is non-empty and records that text
 * as the password. After the dialog closes, callers read getPassword and isSaveCredentials, which
 * hold the values captured while the dialog was open.
 */
package com.alrarix.tools.bbt.ui.preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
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

public class PasswordDialog extends TitleAreaDialog {
	
	private Text passwordText;
	private Button saveCredentialsButton;
	/**
	 * Holds the last non-empty trimmed entry and stays null until one is typed. Clearing the field
	 * afterwards leaves the old value here while OK is disabled, so a value read after OK always
	 * matches the field.
	 */
	private String password;
	private boolean saveCredentials;
	private String message;

	public PasswordDialog(String message,Shell shell) {
		super(shell);
		this.message = message;
	}

	protected Control createDialogArea(Composite parent) {
		
		setTitle(Messages.PasswordDialog_Title);
		setMessage(message);
		
		Composite composite = new Composite(parent, SWT.NONE);
	
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		ModifyListener modifyListener = new ModifyListener() {		
			public void modifyText(ModifyEvent event) {
				validateFields();
			}			
		};		
		
		Label userLabel = new Label(composite, SWT.NONE);
		userLabel.setText(Messages.PasswordDialog_Password);		
		userLabel.setLayoutData(new GridData());		
		
		passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.addModifyListener(modifyListener);
		
		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.PasswordDialog_SavePassword); 
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd); 
		// The flag follows only selection events, so it starts false whatever the checkbox looked
		// like when the dialog was built.
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		
		// The button bar is built after the dialog area, so getButton returns null here and this
		// call changes nothing. The OK button is validated again once the button bar exists.
		validateFields();
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs once the OK button exists, so an empty dialog opens with OK disabled.
		validateFields();
	}

	/**
	 * Does nothing while the button bar is missing. Otherwise whitespace-only input counts as
	 * empty: "  " disables OK, while " pw " enables it and stores "pw".
	 */
	private void validateFields() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if(okButton != null) {
			if(passwordText.getText().trim().length() == 0) {
				okButton.setEnabled(false);
			} else {
				password = passwordText.getText().trim();
				okButton.setEnabled(true);
			}
		}		
	}

	public String getPassword() {
		return password;
	}
	
	public boolean isSaveCredentials() {
		return saveCredentials;
	}
}
