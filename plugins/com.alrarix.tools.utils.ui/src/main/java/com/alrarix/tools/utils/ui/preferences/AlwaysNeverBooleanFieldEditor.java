package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box over a preference that holds the answer a "do not ask again" prompt remembers
 * ({@link MessageDialogWithToggle#ALWAYS} or {@link MessageDialogWithToggle#NEVER}): checked is
 * "always".
 */
public class AlwaysNeverBooleanFieldEditor extends BooleanFieldEditor {
	private Button button;

	public AlwaysNeverBooleanFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		button = getChangeControl(parent);
	}

	@Override
	protected void doLoad() {
		button.setSelection(MessageDialogWithToggle.ALWAYS.equals(getPreferenceStore().getString(getPreferenceName())));
	}

	@Override
	protected void doLoadDefault() {
		button.setSelection(MessageDialogWithToggle.ALWAYS.equals(getPreferenceStore().getDefaultString(getPreferenceName())));
	}

	@Override
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), button.getSelection() ? MessageDialogWithToggle.ALWAYS : MessageDialogWithToggle.NEVER);
	}
}
