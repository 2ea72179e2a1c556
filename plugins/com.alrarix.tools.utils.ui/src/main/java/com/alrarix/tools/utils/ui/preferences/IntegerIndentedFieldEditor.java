/*
 * Lays out a normal integer field, then replaces its label's layout data with a fresh GridData
 * whose only change is the INDENT pixel indent.
 */
package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * An integer field whose label is indented, to show it depends on the option above it.
 */
public class IntegerIndentedFieldEditor extends IntegerFieldEditor {

	/**
	 * Pixels of left indent, also used by BooleanIndentedFieldEditor for its check box.
	 */
	static final int INDENT = 20;

	public IntegerIndentedFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public IntegerIndentedFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		super(name, labelText, parent, textLimit);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		GridData gd = new GridData();
		gd.horizontalIndent = INDENT;
		getLabelControl(parent).setLayoutData(gd);
	}
}
