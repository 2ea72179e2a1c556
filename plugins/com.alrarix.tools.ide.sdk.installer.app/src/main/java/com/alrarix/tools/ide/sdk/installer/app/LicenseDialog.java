/*
 * Shows the given text in a read-only, wrapped, scrolling text area under the given title; the OK
 * and Cancel buttons are relabelled to accept and decline.
 */
package com.alrarix.tools.ide.sdk.installer.app;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the licence text; open() returns OK when the user accepts it.
 */
public class LicenseDialog extends Dialog {

	private final String title;
	private final String text;

	public LicenseDialog(Shell parentShell, String title, String text) {
		super(parentShell);
		this.title = title;
		this.text = text;
		// RESIZE is added to the default style so a long licence can be shown larger.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Text license = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		license.setText(text);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The 500 by 300 hints set the starting size; FILL_BOTH lets the text grow with the shell,
		// and V_SCROLL covers text beyond it.
		gd.widthHint = 500;
		gd.heightHint = 300;
		license.setLayoutData(gd);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Accept is the default button, so Enter accepts, and Decline returns CANCEL; the
		// ampersands make A and D the mnemonic letters.
		createButton(parent, IDialogConstants.OK_ID, "I &Accept", true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, "I &Decline", false); //$NON-NLS-1$
	}
}
