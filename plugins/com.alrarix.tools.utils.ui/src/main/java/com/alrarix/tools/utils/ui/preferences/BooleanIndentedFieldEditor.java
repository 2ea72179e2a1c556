package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box that is indented, to show it depends on the option above it.
 */
public class BooleanIndentedFieldEditor extends BooleanFieldEditor {

	public BooleanIndentedFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		((GridData) getChangeControl(parent).getLayoutData()).horizontalIndent = IntegerIndentedFieldEditor.INDENT;
	}

	/**
	 * Public, so the page can set the check box's tool tip.
	 */
	@Override
	public Button getChangeControl(Composite parent) {
		return super.getChangeControl(parent);
	}
}
