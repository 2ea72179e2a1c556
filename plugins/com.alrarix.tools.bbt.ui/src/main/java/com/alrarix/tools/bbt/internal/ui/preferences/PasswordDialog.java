/*
 * Shows a single masked password field with a save-credentials checkbox and keeps OK disabled
 * while the field is blank after trimming. validateFields runs on every keystroke and again once
 * the button bar exists. It stores the trimmed text only when it is non-empty, so after OK
 * getPassword returns what was in the field. isSaveCredentials reports the checkbox, which starts
 * unchecked.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;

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

/**
 * A dialog for prompting for a password.
 *
 */
public class PasswordDialog extends TitleAreaDialog {

	private Text passwordText;
	private Button saveCredentialsButton;
	/**
	 * Set only by validateFields; stays null until non-blank text is typed.
	 */
	private String password;
	private boolean saveCredentials;
	private String message;
	
	/**
	 * Constructor
	 * 
	 * @param message message to display as the body of the dialog
	 * @param shell
	 */
	public PasswordDialog(String message, Shell shell) {
		super(shell);
		this.message = message;
		
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.PasswordsWindow_Title);
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.PasswordDialog_Title);
		setMessage(message);
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: label and text field; the checkbox spans both.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		ModifyListener modifyListener = new ModifyListener() {
	            public void modifyText(ModifyEvent event) {
				validateFields();
			}
		};

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.PasswordDialog_Password);
		passwordLabel.setLayoutData(new GridData());
		
		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// Input is masked with an asterisk per character.
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.addModifyListener(modifyListener);
		
		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.PasswordDialog_SavePassword);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Tracked on each toggle so the value is still available after the dialog closes
				// and its widgets are disposed.
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		
		// JFace builds the dialog area before the button bar, so getButton returns null at this
		// point. The OK button is validated again once the button bar has been created.
		validateFields();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs now that the OK button exists, so OK starts disabled for the empty field.
		validateFields();
	}

	private void validateFields() {
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			// Whitespace-only input counts as empty, e.g. three spaces disable OK.
			if (passwordText.getText().trim().length() != 0) {
				password = passwordText.getText().trim();
				okButton.setEnabled(true);
			}
			else {
				okButton.setEnabled(false);
			}
		}		
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		// Can hold an earlier value after the field is cleared, but OK is then disabled.
		return password;
	}	
			
	/**
	 * @return true if the credentials should be saved
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}
}
