/*
 * Asks for a new CSK password twice, plus a choice to save it. Each keystroke in either field
 * calls update, which stores the trimmed password and shows the first failing rule. OK is enabled
 * only when the password has at least six characters and matches its confirmation. OK starts
 * disabled, and callers read getPassword and isSaveCredentials after the dialog closes.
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

public class CreatePasswordDialog extends TitleAreaDialog {

	private String password;
	/**
	 * Only the checkbox listener changes this, so it stays false unless the box is clicked.
	 */
	private boolean saveCredentials;
	private Text passwordText;
	private Text confirmPasswordText;
	private Button saveCredentialsButton;

	/**
	 * Dialog that asks for a new CSK password and its confirmation
	 * 
	 * @param shell
	 */
	public CreatePasswordDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.CreatePasswordDialog_Title);
		setMessage(Messages.CreatePasswordDialog_ProvidePassword);


		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));

		ModifyListener modifyListener = new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				update();
			}};

			Label passwordLabel	= new Label(composite, SWT.NONE);
			passwordLabel.setText(Messages.CreatePasswordDialog_CSKPassword);
			passwordText = new Text(composite, SWT.BORDER);
			passwordText.addModifyListener(modifyListener);
			passwordText.setEchoChar('*');
			passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label passwordConfirmLabel = new Label(composite, SWT.NONE);
			passwordConfirmLabel.setText(Messages.CreatePasswordDialog_ConfirmCSKPassword);
			confirmPasswordText  = new Text(composite, SWT.BORDER);
			confirmPasswordText.addModifyListener(modifyListener);
			confirmPasswordText.setEchoChar('*');
			confirmPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			saveCredentialsButton = new Button(composite, SWT.CHECK);
			saveCredentialsButton.setText(Messages.CreatePasswordDialog_SavePassword);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			saveCredentialsButton.setLayoutData(gd);
			saveCredentialsButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					saveCredentials = saveCredentialsButton.getSelection();
				}
			});


			return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Both fields start empty, so OK stays disabled until update accepts the input.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	private void update() {
		// Both values are trimmed, so "abc123 " and "abc123" match and each counts as six
		// characters.
		String confirmPassword = confirmPasswordText.getText().trim();
		password = passwordText.getText().trim();
		String message = null;

		// Only the first failure is shown. For example, "abcde" reports the six-character rule
		// before any confirmation check runs.
		if (password == null || password.length() == 0){
			message = Messages.CreatePasswordDialog_RequiredCSKPassword;
		} else if (password.length() < 6){
			message = Messages.CreatePasswordDialog_Password6Chars;
		} else if (confirmPassword == null || confirmPassword.length() == 0){
			message = Messages.CreatePasswordDialog_RequiredCSKPasswordConfirmation;
		} else if (!confirmPassword.equals(password)){
			message = Messages.CreatePasswordDialog_PasswordsDoNotMatch;
		}

		setErrorMessage(message);
		// A null message clears the error line and enables OK.
		getButton(IDialogConstants.OK_ID).setEnabled(message == null);
	}

	public String getPassword() {
		// Holds the value from the last update, which may break the rules if the dialog was
		// cancelled, and is null if nothing was typed.
		return password;
	}

	public boolean isSaveCredentials() {
		return saveCredentials;
	}


}
