/*
 * Shows a read-only editor whose only content is a wrapping label with the input's tooltip text,
 * under a tab titled with the input's name. init stores the site and input before
 * createPartControl reads them. Saving does nothing, and the part never reports itself dirty.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Opened from the sessions view for a coverage file whose source is not in the workspace
 * (editor id com.alrarix.tools.ide.coverage.ui.NoSourceFoundEditor, input SourceNotFoundEditorInput).
 */
public class NoSourceFoundEditor extends EditorPart {
	private Label label;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText(getEditorInput().getToolTipText());
	}

	public void setFocus() {
		// The label exists only after createPartControl has run, so focus must not be requested
		// before then.
		label.setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
