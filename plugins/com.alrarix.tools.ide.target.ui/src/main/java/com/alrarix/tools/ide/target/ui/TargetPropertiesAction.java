/*
 * Opens the property dialog of one target element, under the shell given at construction.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the property pages contributed for a target element.
 */
public class TargetPropertiesAction extends Action {
	private final Shell shell;
	private final ITargetDataElement element;

	public TargetPropertiesAction(Shell shell, ITargetDataElement element) {
		super("Target Properties..."); //$NON-NLS-1$
		this.shell = shell;
		this.element = element;
	}

	public void run() {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, element, null, null, null);
		// A null dialog means no property pages apply to the element, and then nothing opens.
		if (dialog != null)
			dialog.open();
	}
}
