package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;

import java.util.Calendar;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Debug token provider, retrieves a loaded, unexpired debug token covering the device
 * from all debug tokens available to BBT and uploads it if the device has no valid one
 */
public class CachedTargetDebugTokenProvider implements ITargetDebugTokenProvider {

	/**
	 * Returns the first token, in manager order, that is loaded, lists the device PIN and expires
	 * after now. Returns null when none matches.
	 */
	public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor)
			throws CoreException {
		for (IDebugToken token : IDebugTokenManager.INSTANCE.getDebugTokens()) {
			if (token.getState() == IDebugToken.State.LOADED
					&& token.getPINs().contains(deviceInfo.getDevicePIN())
					&& token.getExpiry().after(Calendar.getInstance().getTime())) {
				// Uploads only when the device holds no valid token. A failed upload throws
				// instead of returning a token the device does not have.
				if (deviceInfo.getDebugTokenInfo() == null || !deviceInfo.getDebugTokenInfo().isValid()) {
					// The device has no valid debug token - upload this one
					IStatus status = IDebugTokenManager.INSTANCE.uploadDebugToken(token,
							Collections.singletonList(target), monitor);
					if (!status.isOK())
						throw new CoreException(status);
				}
				return token;
			}
		}
		
		return null;
	}

	/**
	 * Retrieves the debug token provider's priority
	 * 
	 * @return <code>1</code>
	 */
	public int getPriority() {
		return 1;
	}

}
