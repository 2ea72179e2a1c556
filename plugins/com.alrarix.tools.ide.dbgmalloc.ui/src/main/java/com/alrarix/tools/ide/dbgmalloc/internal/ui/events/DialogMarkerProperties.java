/*
 * Shows a read-only dialog with a two-column grid of labels and values for one marker. setMarker
 * must be called before the dialog opens, because createDialogArea wraps the stored marker in a
 * ConcreteMarker to read the common values. Subclasses append their own rows after the common ones
 * through createAttributesArea and addRow. Only an OK button is offered.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the properties of a marker, read-only, as label and value rows.
 */
public class DialogMarkerProperties extends Dialog {

	private IEventMarker fMarker;
	/**
	 * Grid that addRow writes into; it exists only once createDialogArea has built it, so addRow
	 * must not be called earlier.
	 */
	private Composite fRows;

	public DialogMarkerProperties(Shell parentShell) {
		super(parentShell);
	}

	public void setMarker(IEventMarker marker) {
		fMarker = marker;
	}

	protected IEventMarker getMarker() {
		return fMarker;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("propertiesDialog.title")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		fRows = new Composite(composite, SWT.NONE);
		// Two columns, label left and value right, so each addRow call fills exactly one row.
		fRows.setLayout(new GridLayout(2, false));
		fRows.setLayoutData(new GridData(GridData.FILL_BOTH));
		ConcreteMarker row = new ConcreteMarker(fMarker);
		addRow(Messages.getString("propertiesDialog.description"), row.getDescription()); //$NON-NLS-1$
		addRow(Messages.getString("description.resource"), row.getResourceName()); //$NON-NLS-1$
		addRow(Messages.getString("description.folder"), row.getFolder()); //$NON-NLS-1$
		// The location text is formatted by the same field class the table column uses.
		addRow(Messages.getString("description.location"), new FieldLocation().getValue(row)); //$NON-NLS-1$
		addRow(Messages.getString("description.session"), row.getSessionName()); //$NON-NLS-1$
		// Called last, so subclass rows follow the five common rows.
		createAttributesArea(row);
		return composite;
	}

	/**
	 * Subclasses add the rows of their marker type.
	 */
	protected void createAttributesArea(ConcreteMarker row) {
	}

	protected void addRow(String label, String value) {
		new Label(fRows, SWT.NONE).setText(label);
		Text text = new Text(fRows, SWT.READ_ONLY | SWT.BORDER);
		// A null value shows as an empty box rather than being passed to setText.
		text.setText(value != null ? value : ""); //$NON-NLS-1$
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK, as the default button; nothing here is editable, so there is no cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
