/*
 * Asks for a contact email or an anonymous submission in a title-area dialog. Callers seed email
 * and emailAnonymous through the setters before opening, the widgets' listeners keep both fields
 * current while it is open, and the getters read them afterwards. validate enables OK only when
 * anonymous is checked or the email is non-empty.
 */
package com.alrarix.tools.ide.bbt.internal.ui.report;

import org.eclipse.jface.dialogs.Dialog;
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

public class EmailDialog extends TitleAreaDialog {

	protected Label emailLabel;
	protected Text emailText;
	protected Button anonymousButton;

	private String email;
	private boolean emailAnonymous;

	private final String shellTitle;
	private final String title;
	private final String message;

	public EmailDialog(Shell shell, String shellTitle, String title, String message) {
		super(shell);
		this.shellTitle = shellTitle;
		this.title = title;
		this.message = message;
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (shellTitle != null) {
			newShell.setText(shellTitle);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the button bar, so validate must follow it; before that
		// getButton(OK) has no button to enable.
		Control c = super.createContents(parent);
		validate();
		return c;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		setMessage(message);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		emailLabel = new Label(composite, SWT.NONE);
		emailLabel.setText("Email:");

		emailText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		emailText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The seed text is set before the modify listener is added, so it does not trigger
		// validate while the OK button is still missing.
		if (email!=null){
			emailText.setText(email);
		}
		emailText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke copies the text into email, so getEmail reflects the field as
				// typed.
				email = emailText.getText();
				validate();
			}
		});

		anonymousButton = new Button(composite, SWT.CHECK);
		anonymousButton.setText("Submit anonymously");
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalSpan = 2;
		anonymousButton.setLayoutData(gd1);
		// Starts from any setEmailAnonymous call made before the dialog opens.
		anonymousButton.setSelection(emailAnonymous);
		emailText.setEnabled(!emailAnonymous);
		anonymousButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking anonymous only disables the field; the typed email is kept and still
				// returned by getEmail.
				emailAnonymous = anonymousButton.getSelection();
				emailText.setEnabled(!emailAnonymous);
				validate();
			}
		});
		return composite;
	}

	/**
	 * Whitespace-only text counts as non-empty here.
	 */
	private void validate(){		
		if (emailAnonymous) {
			getButton(Dialog.OK).setEnabled(true);
		} else {
			if (email==null || email.isEmpty()) {
				getButton(Dialog.OK).setEnabled(false);
			} else {
				getButton(Dialog.OK).setEnabled(true);
			}
		}
	}

	public void setEmail(String email){
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmailAnonymous(boolean emailAnonymous) {
		this.emailAnonymous = emailAnonymous;
	}

	public boolean isEmailAnonymous() {
		return emailAnonymous;
	}
}
