/*
 * A file-path field editor that requires an absolute path and creates its browse button once, so
 * later lookups return that same button.
 */
package com.alrarix.tools.ide.phab.internal.ui.preferences;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FileFieldEditor2 extends FileFieldEditor {

	private Button changeControl;

	public FileFieldEditor2(String name, String labelText, Composite parent) {
		super(name, labelText, true, parent);
	}

	@Override
	public Button getChangeControl(Composite parent) {
		// The button is built on the first call only, and later calls reuse it whatever parent
		// they pass.
		if (changeControl == null) {
			changeControl = super.getChangeControl(parent);
		}
		return changeControl;
	}
}
