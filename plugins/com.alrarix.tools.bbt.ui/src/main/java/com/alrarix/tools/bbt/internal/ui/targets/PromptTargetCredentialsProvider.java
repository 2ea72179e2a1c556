/*
 * Gets login credentials for a target by clearing any persisted ones and showing a login dialog on
 * the UI thread. The dialog's result is persisted as the user chooses, and a cancelled dialog
 * becomes an OperationCanceledException.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.ui.TargetLoginDialog;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class PromptTargetCredentialsProvider implements ITargetCredentialsProvider {

	@Override
	public ITargetCredentials getCredentials(final ITarget setting) throws OperationCanceledException {
		// The one-element array lets the anonymous Runnable pass its result back through a final
		// local.
		final ITargetCredentials[] credentials = new ITargetCredentials[1];
		// Clearing first means a cancelled prompt leaves no stored credentials for this target.
		PersistedTargetCredentialsProvider.clearPersistedCredentials(setting);
		// syncExec blocks until the dialog closes, so credentials[0] is final before the check
		// below.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				TargetLoginDialog dlg = new TargetLoginDialog(setting.getHostname(), PlatformUI.getWorkbench().getDisplay().getActiveShell());
				if (dlg.open() == Window.OK) {
					credentials[0] = dlg.getCredentials();
					// The dialog's save flag decides whether the credentials are persisted.
					PersistedTargetCredentialsProvider.setCredentials(setting, dlg.getCredentials(), dlg.isSaveCredentials());
				}
			}
		});

		if (credentials[0] == null) {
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
