/*
 * Picks a debug token for a device from the tokens known to IDebugTokenManager, and uploads it to
 * the target when the device lacks a matching valid token. A token qualifies when it is loaded,
 * lists the device PIN and has not expired. A token whose author matches the device's current
 * token is preferred; otherwise the first qualifying token is kept. A failed upload is thrown as a
 * CoreException, and null is returned when no token qualifies.
 */
package com.alrarix.tools.bbt.internal.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.ITarget;

import java.util.Calendar;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class CachedTargetDebugTokenProvider implements ITargetDebugTokenProvider {


	public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException {
		IDebugToken bestCandidate = null;
		for ( IDebugToken tokenToVerify : IDebugTokenManager.INSTANCE.getDebugTokens() ) {
			if ( tokenToVerify.getState() == IDebugToken.State.LOADED && tokenToVerify.getPINs().contains(deviceInfo.getDevicePIN()) && tokenToVerify.getExpiry().after(Calendar.getInstance().getTime())) {
				if ( isAuthorMatch(tokenToVerify, deviceInfo)) {
					bestCandidate = tokenToVerify;
					break;
				} else if ( bestCandidate == null ) {
					bestCandidate = tokenToVerify;
				}
			}
		}
		
		// The upload is skipped only when the device already holds a valid token by the same
		// author.
		if ( bestCandidate != null && (deviceInfo.getDebugTokenInfo() == null 
					|| !deviceInfo.getDebugTokenInfo().isValid() 
					|| !isAuthorMatch(bestCandidate,deviceInfo) )) {
			IStatus status = IDebugTokenManager.INSTANCE.uploadDebugToken(bestCandidate, Collections.singletonList(target),monitor);
			if ( !status.isOK() ) {
				throw new CoreException(status);
			} 
		}
		return bestCandidate;
	}
	
	private boolean isAuthorMatch(IDebugToken token, DeviceInfo deviceInfo) {
		if ( deviceInfo.getDebugTokenInfo() == null ) {
			return false;
		} else {
			String deviceTokenAuthor = deviceInfo.getDebugTokenInfo().getAuthor();
			if ( !token.getAuthor().equals(deviceTokenAuthor)) {
				return false;
			}
		}
		return true;
	}
	
	public int getPriority() {
		return 1;
	}

}
