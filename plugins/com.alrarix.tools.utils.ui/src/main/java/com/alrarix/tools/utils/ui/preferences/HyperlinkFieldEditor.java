/*
 * The label text becomes the text of a single Link widget that spans every grid column, and the
 * load and store hooks do nothing, so the editor only displays text and forwards clicks.
 */
package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A line of text with hyperlinks (&lt;a&gt; tags) on a preference page. It has no preference of
 * its own; clicks go to the selection listeners.
 */
public class HyperlinkFieldEditor extends FieldEditor {

	private Link link;

	/**
	 * This constructor makes no control, so link stays null until createControl is called.
	 */
	public HyperlinkFieldEditor() {
	}

	public HyperlinkFieldEditor(String labelText, Composite parent) {
		// An empty name is used because the editor stores nothing.
		this("", labelText, parent); //$NON-NLS-1$
	}

	public HyperlinkFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public void addSelectionListener(SelectionListener listener) {
		link.addSelectionListener(listener);
	}

	@Override
	public void setLabelText(String text) {
		super.setLabelText(text);
		// Text set before doFillIntoGrid is kept by the superclass and applied when the link is
		// made.
		if (link != null) {
			link.setText(text);
		}
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// SWT.WRAP lets long text wrap within the span instead of widening the page.
		link = new Link(parent, SWT.WRAP);
		link.setFont(parent.getFont());
		if (getLabelText() != null) {
			link.setText(getLabelText());
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		link.setLayoutData(gd);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) link.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		link.setEnabled(enabled);
	}

	@Override
	protected void doLoad() {
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
	}
}
