/*
 * Supplies keystore and CSK passwords by asking the user in a PasswordDialog on the workbench UI
 * thread. It passes each accepted password to PersistedSigningCredentialsProvider together with
 * the user's save choice. When the dialog is cancelled, the method throws
 * OperationCanceledException instead of returning null.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProvider;
import com.alrarix.tools.bbt.core.signing.PersistedSigningCredentialsProvider;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

public class PromptSigningCredentialsProvider implements
		ISigningCredentialsProvider {

	public String getKeyStoreCredentials(final String path) {

		// A one-element array carries the result out of the Runnable, which cannot assign a local
		// variable. syncExec blocks until the dialog closes, so the value is set before it is read
		// below.
		final String[] password = new String[1];

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				PasswordDialog dlg = new PasswordDialog(
						Messages.PromptSigningCredentialsProvider_EnterKeystorePassword + getPathFilename(path),
						PlatformUI.getWorkbench().getDisplay().getActiveShell());

				if (dlg.open() == Dialog.OK) {
					password[0] = dlg.getPassword();

					PersistedSigningCredentialsProvider.saveKeyStoreCredentials(
							path, password[0], dlg.isSaveCredentials());
				}
			}
		});

		// Null here means the dialog was cancelled, because OK can only be pressed once a
		// non-empty password has been stored.
		if (password[0] == null)
			throw new OperationCanceledException();
		return password[0];
	}

	/**
	 * Splits on the literal platform separator and keeps the last segment, so "/keys/author.p12"
	 * gives "author.p12". Trailing empty segments are dropped by split, so "/keys/" gives "keys".
	 */
	private String getPathFilename(String path) {
		String[] segments = path.split(Pattern.quote(File.separator));
		return segments[segments.length - 1];
	}

	public String getCSKCredentials() {

		final String[] password = new String[1];

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				PasswordDialog dlg = new PasswordDialog(
						Messages.PromptSigningCredentialsProvider_EnterCSKPassword,
						PlatformUI.getWorkbench().getDisplay().getActiveShell());

				if (dlg.open() == Dialog.OK) {

					password[0] = dlg.getPassword();

					PersistedSigningCredentialsProvider
							.saveCSKCredentials(password[0],
									dlg.isSaveCredentials());
				}
			}
		});

		if (password[0] == null)
			throw new OperationCanceledException();
		return password[0];
	}

	@Override
	public int getPriority() {

		return 10; // prompt dialog
	}
	
	@Override
	public int getMaximumAttempts()
	{
		return 10;
	}


}
