/*
 * Asks the user for a password for a named target and offers a checkbox to save it. If an error
 * message is given, it is shown in red in place of the usual prompt. Every edit of the password
 * field, and the press of OK, copies the text into a field. That way the value can still be read
 * once the dialog's widgets are gone. Callers open the dialog and then read getCredentials and
 * isSaveCredentials.
 */
package com.alrarix.tools.bbt.ui;

import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.dialogs.TrayDialog;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TargetLoginDialog extends TrayDialog {

	private Text passwordText;
	private String password;
	private Button saveCredentialsButton;
	private boolean saveCredentials;
	private String targetName;
	private Label textLabel;
	private String errorMessage;

	public TargetLoginDialog(String targetName, Shell shell) {
		this(targetName, shell, null);
	}

	public TargetLoginDialog(String targetName, Shell shell, String errorMessage) {
		super(shell);
		this.targetName = targetName;
		this.errorMessage = errorMessage;
	}

	/**
	 * Uses getShell, so this only works once the shell exists; createDialogArea calls it at that
	 * point.
	 */
	public void setTitle(String newTitle) {
		getShell().setText(newTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.QNXTargetLoginDialog_login);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				setFields();
			}
		};

		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalSpan = 2;
		gd1.widthHint = 350;

		textLabel = new Label(composite, SWT.WRAP);
		textLabel.setLayoutData(gd1);
		// A null errorMessage shows the prompt followed by the target name in black; any non-null
		// message, even an empty one, replaces the prompt in red.
		if (errorMessage == null) {
			textLabel.setText(Messages.QNXTargetLoginDialog_provideCredentials + " " + targetName); //$NON-NLS-1$ 
			textLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		} else {
			textLabel.setText(errorMessage);
			textLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		}

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(Messages.QNXTargetLoginDialog_password);
		passwordLabel.setLayoutData(new GridData());

		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.addModifyListener(modifyListener);

		// check box to save the password
		saveCredentialsButton = new Button(composite, SWT.CHECK);
		saveCredentialsButton.setText(Messages.QNXTargetLoginDialog_savePassword);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gd);
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});
		// Initial sync, so password becomes the field's current text (empty) rather than staying
		// null once the area is built.
		setFields();

		setHelpAvailable(false);

		return composite;
	}

	@Override
	protected void okPressed() {
		// Reads the text again before super.okPressed closes the dialog, after which the Text
		// widget can no longer be queried.
		setFields();
		super.okPressed();
	}

	private void setFields() {
		// The text is kept as typed, including any leading and trailing spaces.
		password = passwordText.getText();
	}

	public ITargetCredentials getCredentials() {
		ITargetCredentials result = null;
		// password is null only if createDialogArea never ran; after that, even an empty field
		// yields credentials, with an empty password. The returned object reads the outer field on
		// each call.
		if (password != null) {
			result = new ITargetCredentials() {
				@Override
				public String getPassword() {
					return password;
				}
			};
		}
		return result;
	}

	/**
	 * Starts false and changes only when the user toggles the checkbox.
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}

}
