/*
 * Declares a source of debug tokens for a given target and device. The lookup may fail with
 * CoreException or be cancelled through the monitor, and each source reports an integer priority.
 */
package com.alrarix.tools.bbt.internal.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.targets.ITarget;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public interface ITargetDebugTokenProvider {
	IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException, OperationCanceledException;

	int getPriority();
}
