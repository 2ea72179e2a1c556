package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Radio buttons without a heading, for use under a title that already names the choice.
 */
public class RadioGroupHeadlessFieldEditor extends RadioGroupFieldEditor {

	public RadioGroupHeadlessFieldEditor(String name, String labelText, int numColumns, String[][] labelAndValues,
			Composite parent) {
		super(name, labelText, numColumns, labelAndValues, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		getRadioBoxControl(parent).setLayoutData(gd);
	}
}
