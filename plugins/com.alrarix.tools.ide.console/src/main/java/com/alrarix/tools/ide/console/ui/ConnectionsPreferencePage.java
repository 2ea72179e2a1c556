/*
 * Builds a preference page that shows one group holding a fixed label, a heading line and an
 * indented "None", with no editable settings; init does nothing.
 */
package com.alrarix.tools.ide.console.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConnectionsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public ConnectionsPreferencePage() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gridData);
		group.setLayout(new GridLayout(1, false));
		
		Label l = new Label(group, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The separator comes from the system property, so the label breaks lines in the
		// platform's own form.
		l.setText(new StringBuffer("General settings for QNX Connections").append(System.getProperty("line.separator")).append(" None").toString());
		
		// This must run before the page creates its buttons, which createContents precedes, so
		// Restore Defaults and Apply are never shown.
		noDefaultAndApplyButton();

		// Sets the dialog font on the group and its children, including the label.
		Dialog.applyDialogFont(group);

		return group;
	}

}
