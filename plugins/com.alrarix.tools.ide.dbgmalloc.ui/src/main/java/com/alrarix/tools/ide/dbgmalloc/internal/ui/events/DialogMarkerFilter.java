package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog editing the filter of a marker view; the filter is changed only on OK.
 */
public class DialogMarkerFilter extends Dialog {

	private MarkerFilter fFilter;
	private Button fEnabled;

	public DialogMarkerFilter(Shell parentShell, MarkerFilter filter) {
		super(parentShell);
		fFilter = filter;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("filtersDialog.title")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		fEnabled = new Button(composite, SWT.CHECK);
		fEnabled.setText(Messages.getString("filtersDialog.onOff")); //$NON-NLS-1$
		fEnabled.setSelection(fFilter.isEnabled());
		createFilterArea(composite);
		return composite;
	}

	/**
	 * Subclasses add the controls of their filter's own settings.
	 */
	protected void createFilterArea(Composite parent) {
	}

	protected void okPressed() {
		fFilter.setEnabled(fEnabled.getSelection());
		super.okPressed();
	}

	public MarkerFilter getFilter() {
		return fFilter;
	}
}
