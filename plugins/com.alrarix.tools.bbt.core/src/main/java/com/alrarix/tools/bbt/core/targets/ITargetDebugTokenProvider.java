package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Interface for debug token providers, implementers must be registered using the
 * provider's extension point specified by {@link ITargetDebugTokenProviderRegistry}
 *
 */
public interface ITargetDebugTokenProvider {
	
	/**
	 * Returns the priority that this provider should be accorded among the list of debug
	 * token providers. The priority is used to determine precedence in the event that
	 * several debug token providers are registered. The lower a provider reports its
	 * priority to be, the earlier it will be asked.
	 * 
	 * @return the priority of the the provider over other providers if multiple providers
	 *         are registered.
	 */
	public int getPriority();
	
	/**
	 * Retrieves a debug token for the given target
	 * 
	 * @param target
	 *            provides the target which needs proper debug tokens
	 * @param deviceInfo
	 *            provides the information on the exact device
	 * @return a {@link IDebugToken} instance or <code>null</code> if this provider cannot
	 *         provide the desired debug token
	 * 
	 * @throws CoreException
	 *             if a failure occurred while trying
	 * @throws OperationCanceledException
	 *             if the provider has been cancelled
	 */
	public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor)
			throws CoreException, OperationCanceledException;

}
