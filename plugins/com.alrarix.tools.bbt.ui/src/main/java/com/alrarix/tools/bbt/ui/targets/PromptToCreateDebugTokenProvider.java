/*
 * When a device lacks a debug token, offers the user a choice in a modal dialog on the UI thread:
 * create a token or import one. It returns whatever token SigningUIUtils produces and uploads for
 * the device's PIN.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetDebugTokenProvider;
import com.alrarix.tools.bbt.ui.preferences.SigningUIUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

public class PromptToCreateDebugTokenProvider implements ITargetDebugTokenProvider {
	@Override
	public IDebugToken getDebugToken(final ITarget target, final DeviceInfo deviceInfo, final IProgressMonitor monitor)
	{
		final IDebugToken[] debugToken = new IDebugToken[1];		
		// Records a dismissed dialog separately from debugToken. An OK with neither create nor
		// import also leaves debugToken null, but that case must not count as cancellation.
		final boolean[] cancelled = new boolean[1];		
		// Without a PIN no token can be made for the device, so null is returned before any dialog
		// appears.
		if(deviceInfo.getDevicePIN() == null) return null;
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				DebugTokenNotFoundDialog dlg = new DebugTokenNotFoundDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), target);
				if(dlg.open() == Dialog.OK) {
					switch(dlg.getAction()) {
					case CREATE:
						debugToken[0] = SigningUIUtils.createAndUploadDebugToken(PlatformUI.getWorkbench().getDisplay().getActiveShell(), target, deviceInfo.getDevicePIN());
						break;
					case IMPORT:
						debugToken[0] = SigningUIUtils.importAndUploadDebugToken(PlatformUI.getWorkbench().getDisplay().getActiveShell(), target, deviceInfo.getDevicePIN(), monitor);
						break;
					// Any other action leaves debugToken null, so the method returns null instead
					// of throwing.
					default:
						break;
					}
				} else {
					cancelled[0] = true;
				}
			}
		});
		if(cancelled[0]) {
			throw new OperationCanceledException();
		}		
		return debugToken[0];
	}

	@Override
	public int getPriority() {
		return 10;
	}
}
