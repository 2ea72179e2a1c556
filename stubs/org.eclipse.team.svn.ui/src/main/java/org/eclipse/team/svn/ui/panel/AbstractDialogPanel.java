/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.panel.AbstractDialogPanel: the content of a
 * DefaultDialog.
 */
package org.eclipse.team.svn.ui.panel;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDialogPanel {

	protected IDialogManager manager;
	protected String dialogTitle;
	protected String dialogDescription;
	protected String defaultMessage;

	protected AbstractDialogPanel(String dialogTitle, String dialogDescription, String defaultMessage) {
		this.dialogTitle = dialogTitle;
		this.dialogDescription = dialogDescription;
		this.defaultMessage = defaultMessage;
	}

	public void initPanel(IDialogManager manager) {
		this.manager = manager;
	}

	public void createControls(Composite parent) {
		createControlsImpl(parent);
	}

	protected abstract void createControlsImpl(Composite parent);

	/**
	 * Called when OK is pressed, before the controls go.
	 */
	protected void saveChangesImpl() {
	}

	public void okPressed() {
		saveChangesImpl();
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public String getDialogDescription() {
		return dialogDescription;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}
}
