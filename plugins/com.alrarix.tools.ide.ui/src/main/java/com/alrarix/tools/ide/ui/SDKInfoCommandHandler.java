/*
 * Command handler that opens the workbench Preferences dialog on a fixed preference page, parented
 * to the shell that was active when the command ran.
 */
package com.alrarix.tools.ide.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

public class SDKInfoCommandHandler extends AbstractHandler {
	public SDKInfoCommandHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The named page is preselected, and passing null for the displayed ids leaves all other
		// preference pages listed as well.
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(HandlerUtil.getActiveShell(event), "com.alrarix.tools.ide.qnxPreferences", null, null);
		dlg.open();
		return null;
	}
}
