/*
 * Supplies signing passwords by opening dialogs on the UI thread and handing the results to
 * PersistedSigningCredentialsProvider along with the save-credentials choice. Both getters block
 * in syncExec until the dialog closes. They throw OperationCanceledException when no password was
 * obtained.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.internal.core.signing.ISigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * UI impl which will prompt the user for keystore and cskpak credentials
 *
 */
public class PromptSigningCredentialsProvider implements ISigningCredentialsProvider {

	@Override
	public String getKeyStoreCredentials(final String path) {
		// The one-element array lets the runnable pass the result back out.
		final String[] password = new String[1];
		final Display display = Display.getDefault();
		if (display == null) {
			return null;
		}
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				PasswordDialog2 dlg = new PasswordDialog2( new String[]{
						Messages.PromptSigningCredentialsProvider_EnterPasswords + " " + getPathFilename(path), //$NON-NLS-1$
						Messages.PasswordsDialog_KeystorePassword,
						Messages.PasswordsDialog_CSKPassword},display.getActiveShell());
				
				if (dlg.open() == Window.OK) {
					String[] passwords = dlg.getPasswords();
					// On OK passwords[0] is non-null because OK is enabled only with a non-blank
					// first field; the inner assignment also records it for the return value.
					PersistedSigningCredentialsProvider.saveKeyStoreCredentials(path, password[0] = passwords[0], dlg.isSaveCredentials());
                    // A blank or never-edited second field saves the CSK password as null.
                    PersistedSigningCredentialsProvider.saveCSKCredentials((passwords[1] != null && passwords[1].length()>0) ? passwords[1] : null, dlg.isSaveCredentials());
				}
			}
		});
		if (password[0] == null) {
			throw new OperationCanceledException();
		}
		return password[0];
	}

	private String getPathFilename(String path) {
		// Returns the last segment after splitting on the platform separator, e.g. with "/" the
		// value a/b/c.ks gives c.ks.
		String[] segments = path.split(Pattern.quote(File.separator));
		return segments[segments.length -1];
	}

	@Override
	public String getCSKCredentials() {
		final String[] password = new String[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {			
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active workbench window no dialog opens, and the method throws as if
				// cancelled.
				if (window != null) {
					PasswordDialog dlg = new PasswordDialog( Messages.PromptSigningCredentialsProvider_EnterCSKPassword, window.getShell());
					if (dlg.open() == Window.OK) {
						password[0] = dlg.getPassword();
						PersistedSigningCredentialsProvider.saveCSKCredentials(password[0], dlg.isSaveCredentials());
					}
				}
			}
		});
		if (password[0] == null) {
			throw new OperationCanceledException();
		}
		return password[0];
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
