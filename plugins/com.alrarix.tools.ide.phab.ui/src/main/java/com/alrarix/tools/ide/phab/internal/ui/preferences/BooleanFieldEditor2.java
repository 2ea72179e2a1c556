package com.alrarix.tools.ide.phab.internal.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BooleanFieldEditor2 extends BooleanFieldEditor {

	public BooleanFieldEditor2(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	public Button getChangeControl(Composite parent) {
		// Made public so the page can listen to the check box.
		return super.getChangeControl(parent);
	}
}
