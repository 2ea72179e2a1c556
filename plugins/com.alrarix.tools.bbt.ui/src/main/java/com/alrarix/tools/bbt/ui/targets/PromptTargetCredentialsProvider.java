/*
 * Asks the user for a target's password in a modal dialog on the UI thread, after first discarding
 * any stored credentials. It persists the answer according to the dialog's save checkbox and
 * raises OperationCanceledException when the dialog is dismissed.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

public class PromptTargetCredentialsProvider implements ITargetCredentialsProvider {
	public ITargetCredentials getCredentials(final ITarget setting) throws OperationCanceledException {
		// The one-element array lets the Runnable, which can only capture final variables, pass
		// the dialog result back to the calling thread.
		final ITargetCredentials[] credentials = new ITargetCredentials[1];

		PersistedTargetCredentialsProvider.clearPersistedCredentials(setting);
		
		// syncExec blocks the calling thread until the dialog closes, so credentials[0] is settled
		// before the null check below.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				TargetLoginDialog dlg = new TargetLoginDialog(setting.getHostname(), PlatformUI.getWorkbench().getDisplay().getActiveShell());
				if(dlg.open() == Dialog.OK) {
					credentials[0] = dlg.getCredentials();
					PersistedTargetCredentialsProvider.setCredentials(setting, dlg.getCredentials(), dlg.isSaveCredentials());
				}
			}
		});
		
		// Stays null only when the dialog was not confirmed with OK.
		if(credentials[0] == null) {
			throw new OperationCanceledException();
		}
		return credentials[0];
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public int getMaximumAttempts() {
		return 10;
	}

}
