/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.dialog.DefaultDialog: a titled dialog showing
 * one panel.
 */
package org.eclipse.team.svn.ui.dialog;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.ui.panel.AbstractDialogPanel;
import org.eclipse.team.svn.ui.panel.IDialogManager;

public class DefaultDialog extends TitleAreaDialog implements IDialogManager {

	private final AbstractDialogPanel panel;

	public DefaultDialog(Shell parentShell, AbstractDialogPanel panel) {
		super(parentShell);
		this.panel = panel;
		setShellStyle(getShellStyle() | org.eclipse.swt.SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, org.eclipse.swt.SWT.NONE);
		content.setLayout(new GridLayout());
		content.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_BOTH));
		getShell().setText(panel.getDialogTitle());
		setTitle(panel.getDialogDescription());
		setMessage(panel.getDefaultMessage());
		panel.initPanel(this);
		panel.createControls(content);
		return area;
	}

	@Override
	protected void okPressed() {
		panel.okPressed();
		super.okPressed();
	}

	@Override
	public void setMessage(int level, String message) {
		// Every nonzero level shows as an error here, while Subversive's dialog shows its warning
		// level as a warning.
		setMessage(message, level == 0 ? IMessageProvider.NONE : IMessageProvider.ERROR);
	}

	@Override
	public void setButtonEnabled(int buttonId, boolean enabled) {
		if (getButton(buttonId) != null) {
			getButton(buttonId).setEnabled(enabled);
		}
	}
}
