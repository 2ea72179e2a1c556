/*
 * Prompts for two masked passwords. The first entry of the messages array is the body text and the
 * next two label the fields. The first field is required and gates OK; the second may stay blank.
 * While the second field is the first with one character added or removed at the end, typing in
 * the first copies into the second. A checkbox shows both in clear text, another records whether
 * credentials should be saved, and getPasswords returns the trimmed values in a two-element array.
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
 * A dialog for prompting for the keystore and cskpak password for signing.
 *
 */
public class PasswordDialog2 extends TitleAreaDialog {

	private Text pass1Text;
	private Text pass2Text;
	private ModifyListener txtModifyListener;
	private Button saveCredentialsButton;
	private Button inClearPassButton;
	/**
	 * Index 0 is set by validateFields when the first field is non-blank, index 1 by the second
	 * field's modify events; either stays null until its field is edited.
	 */
	private String[] passwords = new String[2];
	private boolean saveCredentials;
	/**
	 * Shared by both fields; (char)0 turns masking off.
	 */
	private char echoChar = '*';
	/**
	 * Needs at least three entries: body message, then the two field labels.
	 */
	private String[] messages;
	
	/**
	 * Constructor
	 * 
	 * @param messages the body message of the dialog followed by the labels of the two password fields
	 * @param shell
	 */
	public PasswordDialog2(String[] messages, Shell shell) {
		super(shell);
		this.messages = messages;
		
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.PasswordsWindow_Title);
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.PasswordsDialog_Title);
		setMessage(messages[0]);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		txtModifyListener = new ModifyListener() {
	            public void modifyText(ModifyEvent event) {
				if(event.getSource().equals(pass1Text)) {
					String txt1 = pass1Text.getText();
					int len1 = txt1.length();
					String txt2 = pass2Text.getText();
					int len2 = txt2.length();
					// keep the second field in step with the first while it is being typed character by character
					if(len1==len2+1 && txt1.substring(0,len1-1).equals(txt2)
							||  len2==len1+1 && txt2.substring(0,len2-1).equals(txt1)) {
						// E.g. first "ab" with second "a" makes the second "ab"; deleting back to
						// "a" while the second is "ab" copies "a" too. setText fires this listener
						// for the second field, which updates passwords[1].
						pass2Text.setText(txt1);
					}
					validateFields();
				} else {
					// Edits to the second field only store its trimmed value; they never change
					// the OK state.
					passwords[1] = pass2Text.getText().trim();					
				}
			}
		};
		
		// The listener must already exist here, since getLabelandText attaches it to each field.
		pass1Text = getLabelandText(messages[1], composite);
		pass2Text = getLabelandText(messages[2], composite);
		
		inClearPassButton = new Button(composite, SWT.CHECK);
		inClearPassButton.setText(Messages.PasswordsDialog_InClearPassword);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		inClearPassButton.setLayoutData(gd);
		inClearPassButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both fields are switched together.
				echoChar = inClearPassButton.getSelection() ? (char)0 : '*';
				pass1Text.setEchoChar(echoChar);
				pass2Text.setEchoChar(echoChar);
			}
		});

		
		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.PasswordsDialog_SavePassword);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		
		// Has no effect yet because the OK button does not exist; createButtonsForButtonBar
		// repeats the check.
		validateFields();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validateFields();
	}

	private Text getLabelandText(String lbl, Composite parent) {
		Label passwordLabel = new Label(parent, SWT.NONE);
		passwordLabel.setText(lbl); 
		passwordLabel.setLayoutData(new GridData());
		
		Text txtCtrl = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txtCtrl.setEchoChar(echoChar);
		txtCtrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCtrl.addModifyListener(txtModifyListener);
		return txtCtrl;
	}
	
	private void validateFields() {
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			// Only the first field decides whether OK is enabled.
			if (pass1Text.getText().trim().length() != 0) {
				passwords[0] = pass1Text.getText().trim();
				okButton.setEnabled(true);
			}
			else {
				okButton.setEnabled(false);
			}
		}		
	}

	/**
	 * @return the passwords
	 */
	public String[] getPasswords() {
		return passwords;
	}	
			
	/**
	 * @return true if the credentials should be saved
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}
}
