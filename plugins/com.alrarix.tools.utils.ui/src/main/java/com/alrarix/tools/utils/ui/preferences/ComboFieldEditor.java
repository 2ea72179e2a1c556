/*
 * A read-only combo box for a string preference whose entries pair a shown name at index 0 with a
 * stored value at index 1. fValue holds the value being edited: loading sets it from the store and
 * selects the matching entry, a user selection replaces it and fires a VALUE change, and doStore
 * writes it back.
 */
package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a read-only combo box. The entries are given as pairs of shown name and
 * stored value; {@link #getValue()} returns the value of the current selection.
 */
public class ComboFieldEditor extends FieldEditor {

	private final String[][] fEntryNamesAndValues;
	private Combo fCombo;
	private String fValue;

	public ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		init(name, labelText);
		fEntryNamesAndValues = entryNamesAndValues;
		createControl(parent);
	}

	public String getValue() {
		return fValue;
	}

	protected void adjustForNumColumns(int numColumns) {
		((GridData) fCombo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);
		// The combo and its listener are made only once, so a repeated doFillIntoGrid only resets
		// the layout data.
		if (fCombo == null) {
			fCombo = new Combo(parent, SWT.READ_ONLY);
			for (int i = 0; i < fEntryNamesAndValues.length; i++) {
				fCombo.add(fEntryNamesAndValues[i][0], i);
			}
			fCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String oldValue = fValue;
					int index = fCombo.getSelectionIndex();
					// A selection index of -1 gives a null value, which doStore turns into a reset
					// to the default.
					fValue = index >= 0 ? fEntryNamesAndValues[index][1] : null;
					// Marking the value as non-default makes the page call doStore instead of
					// resetting the preference.
					setPresentsDefaultValue(false);
					fireValueChanged(VALUE, oldValue, fValue);
				}
			});
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns - 1;
		fCombo.setLayoutData(gd);
	}

	protected void doLoad() {
		updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
	}

	protected void doLoadDefault() {
		updateComboForValue(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	protected void doStore() {
		if (fValue == null) {
			getPreferenceStore().setToDefault(getPreferenceName());
		} else {
			getPreferenceStore().setValue(getPreferenceName(), fValue);
		}
	}

	public int getNumberOfControls() {
		return 2;
	}

	private void updateComboForValue(String value) {
		// fValue keeps a loaded value even when no entry matches it, so storing writes it back
		// unchanged while the combo shows no selection.
		fValue = value;
		for (int i = 0; i < fEntryNamesAndValues.length; i++) {
			if (fEntryNamesAndValues[i][1].equals(value)) {
				fCombo.select(i);
				return;
			}
		}
		fCombo.deselectAll();
	}
}
