/*
 * A text field for a double preference that checks, on each key stroke, that the trimmed text
 * parses as a double inside the closed range set by setValidRange.
 */
package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a double preference, valid inside a range.
 */
public class DoubleFieldEditor extends StringFieldEditor {

	/**
	 * The defaults allow every finite double; NaN parses but fails both comparisons, and
	 * infinities fall outside, so both are rejected.
	 */
	private double minValidValue = -Double.MAX_VALUE;

	private double maxValidValue = Double.MAX_VALUE;

	public DoubleFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		super(name, labelText, textLimit, VALIDATE_ON_KEY_STROKE, parent);
		setEmptyStringAllowed(false);
		setErrorMessage("Value must be a number"); //$NON-NLS-1$
	}

	public void setValidRange(double min, double max) {
		minValidValue = min;
		maxValidValue = max;
		setErrorMessage("Value must be a number between " + min + " and " + max); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean checkState() {
		try {
			// With range 0 to 10, " 2.5 " trims and passes, while "11" or "abc" shows the error
			// message and returns false.
			double value = Double.parseDouble(getStringValue().trim());
			if (value >= minValidValue && value <= maxValidValue) {
				clearErrorMessage();
				return true;
			}
		} catch (NumberFormatException e) {
			// invalid below
		}
		showErrorMessage();
		return false;
	}

	@Override
	protected void doLoad() {
		if (getTextControl() != null) {
			getTextControl().setText(String.valueOf(getPreferenceStore().getDouble(getPreferenceName())));
		}
	}

	@Override
	protected void doLoadDefault() {
		if (getTextControl() != null) {
			getTextControl().setText(String.valueOf(getPreferenceStore().getDefaultDouble(getPreferenceName())));
		}
		// valueChanged reruns the check and reports the new value after the default is shown.
		valueChanged();
	}

	@Override
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), Double.parseDouble(getStringValue().trim()));
	}
}
