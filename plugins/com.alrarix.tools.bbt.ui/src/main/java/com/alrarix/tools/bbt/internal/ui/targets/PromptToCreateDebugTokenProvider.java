/*
 * Supplies a debug token for a device by running token creation and upload against the active
 * workbench shell on the UI thread. It returns null without prompting when the device info has no
 * PIN. It throws OperationCanceledException when the creation step yields no token.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.core.targets.ITargetDebugTokenProvider;
import com.alrarix.tools.bbt.internal.ui.preferences.SigningUIUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PromptToCreateDebugTokenProvider implements ITargetDebugTokenProvider {

	@Override
	public IDebugToken getDebugToken(final ITarget target, final DeviceInfo deviceInfo, IProgressMonitor monitor) {
		final IDebugToken[] debugToken = new IDebugToken[1];
		// Cancellation is tracked apart from the token. When there is no active window or the
		// shell is gone, nothing runs, canceled stays false and null is returned instead of an
		// exception.
		final boolean[] canceled = new boolean[1];
		if (deviceInfo.getDevicePIN() == null) {
			return null;
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (activeWorkbenchWindow != null) {
					Shell shell = activeWorkbenchWindow.getShell();
					if (shell != null && !shell.isDisposed()) {
						debugToken[0] = SigningUIUtils.createAndUploadDebugToken(shell, target, deviceInfo.getDevicePIN());
						// A null token from createAndUploadDebugToken is treated as a user cancel.
						canceled[0] = debugToken[0] == null;
					}
				}
			}
		});

		if (canceled[0]) {
			throw new OperationCanceledException();
		}
		return debugToken[0];
	}

	@Override
	public int getPriority() {
		return 10;
	}

}
