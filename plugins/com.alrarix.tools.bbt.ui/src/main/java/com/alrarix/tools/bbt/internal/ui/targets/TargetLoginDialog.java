package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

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
 * Dialog for fetching login information for a target.
 */
public class TargetLoginDialog extends TitleAreaDialog {
	private Text passwordText;
	private Button saveCredentialsButton;
	private String password;
	private boolean saveCredentials;
	/**
	 * Appended to the header message that asks for credentials.
	 */
	private String targetDescription;

	/**
	 * Creates a new instance.
	 * 
	 * @param serverDescription
	 *            short description of the server for which the login is performed
	 * @param shell
	 *            parent shell
	 */
	public TargetLoginDialog(String serverDescription, Shell shell) {
		super(shell);
		targetDescription = serverDescription;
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
		passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER);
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
				// Follows the check box; it stays false unless the user ticks it.
				saveCredentials = saveCredentialsButton.getSelection();
			}
		});

		// Sets password to the initial text, so getCredentials returns non-null once the
		// dialog area exists.
		validateFields();

		return composite;
	}

	private void validateFields() {
		// The value is copied on every edit so it can still be read after the dialog closes and
		// the text widget is disposed. The text is kept as typed, including any spaces.
		password = passwordText.getText();
	}

	/**
	 * Returns the new credentials stored in a credentials object.
	 * 
	 * @return an object containing the password, or null if no password was entered yet.
	 */
	public ITargetCredentials getCredentials() {
		// Null only if the dialog area was never created.
		ITargetCredentials result = null;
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
	 * Returns true if the credentials are to be saved at the end.
	 * 
	 * @return true if the credentials are to be saved.
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}
}
