/*
 * Shows a standard input dialog that asks for a session name and rejects blank input;
 * getDataCollectionId returns a field that is initialised to null and never assigned in this
 * class.
 */
package com.alrarix.tools.ide.mat.ui.importWizards;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class CreateSessionDialog extends InputDialog {

	private final String fDataCollectionId = null;

	public CreateSessionDialog(Shell parentShell, String initialValue) {
		super(parentShell, Messages.CreateSessionDialog_Title,
				Messages.CreateSessionDialog_Prompt, initialValue, new IInputValidator() {

					public String isValid(String name) {
						// Trimming first means a name made only of spaces, such as "   ", counts
						// as empty; a non-null return is shown as the error and keeps OK disabled,
						// while null accepts the name.
						if (name.trim().length() == 0) {
							return Messages.CreateSessionDialog_NomEmptyValidationMessage;
						} else {
							return null;
						}
					}

				});
	}

	protected final String getDataCollectionId() {
		return fDataCollectionId;
	}

}
