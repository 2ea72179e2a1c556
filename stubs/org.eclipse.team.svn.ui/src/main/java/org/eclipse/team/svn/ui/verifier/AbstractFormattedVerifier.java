/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.verifier.AbstractFormattedVerifier: checks the
 * text of a field.
 */
package org.eclipse.team.svn.ui.verifier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractFormattedVerifier {

	protected final String fieldName;

	public AbstractFormattedVerifier(String fieldName) {
		this.fieldName = fieldName;
	}

	protected abstract String getErrorMessageImpl(Control input);

	protected abstract String getWarningMessageImpl(Control input);

	public String getErrorMessage(Control input) {
		return getErrorMessageImpl(input);
	}

	public String getWarningMessage(Control input) {
		return getWarningMessageImpl(input);
	}

	protected String getText(Control input) {
		return ((Text) input).getText();
	}
}
