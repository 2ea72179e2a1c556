/*
 * Prompts for a username and password in a title-area dialog, with an optional checkbox for saving
 * the credentials. Setters called before open prefill the fields and decide whether the checkbox
 * appears. Listeners copy every edit back into plain fields, so the getters still answer after the
 * widgets are disposed. Each change reruns validate(), which shows an error in the title area
 * while either value is missing.
 */
package com.alrarix.tools.utils.ui.dialogs;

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

public class CredentialsDialog extends TitleAreaDialog {

	protected Label usernameLabel;
	protected Label passwordLabel;
	protected Text usernameText;
	protected Text passwordText;
	protected Button saveCredentialsButton;
	private String username;
	private String password;
	private boolean saveCredentials;
	private boolean showSaveCredentials;
	private final String message;
	private final String title;
	private final String shellTitle;

	public CredentialsDialog(
			Shell shell,
			String shellTitle,
			String title,
			String message) {
		super(shell);
		this.shellTitle = shellTitle;
		this.title = title;
		this.message = message;
		// The help button is turned off here, before any widget exists.
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A null shell title keeps whatever the superclass configureShell set.
		if (shellTitle != null) {
			newShell.setText(shellTitle);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle(title);
		setMessage(message);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		usernameLabel = new Label(composite, SWT.NONE);
		usernameLabel.setText("Username:");

		usernameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// username is only non-null here if setUsername ran before the dialog was opened.
		if (username != null) {
			usernameText.setText(username);
		}
		usernameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				username = usernameText.getText();
				validate();
			}
		});

		passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText("Password:");

		passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (password != null) {
			passwordText.setText(password);
		}
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				password = passwordText.getText();
				validate();
			}
		});

		// The checkbox is built only if setShowSaveCredentials(true) ran before the dialog area
		// was created. Otherwise saveCredentialsButton stays null and isSaveCredentials reports
		// the value given to setSaveCredentials.
		if (showSaveCredentials) {
			saveCredentialsButton = new Button(composite, SWT.CHECK);
			saveCredentialsButton.setText("Save password (Could trigger secure storage login)");

			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;

			saveCredentialsButton.setLayoutData(gd);
			saveCredentialsButton.setSelection(saveCredentials);
			saveCredentialsButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					saveCredentials = saveCredentialsButton.getSelection();
					validate();
				}
			});
		}

		// With a prefilled username the cursor starts in the password field.
		if (username != null && !username.isEmpty()) {
			passwordText.setFocus();
		}

		// Runs once so the initial message reflects the prefilled values; for example, a prefilled
		// username with no password shows "A password is required."
		validate();

		return composite;
	}

	protected void validate() {
		// Username is checked first, so when both are empty only the username message shows. This
		// only sets a message; it does not disable the OK button.
		if (username == null || username.isEmpty()) {
			setErrorMessage("A username is required.");
		} else if (password == null || password.isEmpty()) {
			setErrorMessage("A password is required.");
		} else {
			setErrorMessage(null);
		}
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSaveCredentials() {
		return saveCredentials;
	}

	public void setSaveCredentials(boolean saveCredentials) {
		this.saveCredentials = saveCredentials;
	}

	public void setShowSaveCredentials(boolean showSaveCredentials) {
		this.showSaveCredentials = showSaveCredentials;
	}

}
