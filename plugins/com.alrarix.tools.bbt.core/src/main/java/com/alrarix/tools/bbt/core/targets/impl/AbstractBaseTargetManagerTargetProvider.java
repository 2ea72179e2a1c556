/*
 * Exposes the shared base-target manager through the target-provider contract. Listing,
 * per-archive lookup, name checks and creation all go to the manager, and creation also stores the
 * password as persisted credentials. getTargetsDetailed builds on getTargets and, when connection
 * status is supported, runs target detection to mark each target connected or disconnected.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.core.targets.impl.BaseTarget;
import com.alrarix.tools.bbt.internal.core.targets.impl.BaseTargetManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractBaseTargetManagerTargetProvider implements ITargetProvider {
	@Override
	public IStatus getTargets(List<ITarget> targets, IProgressMonitor monitor) {
		// Appends to the caller's list without clearing it; the monitor is unused and the result
		// is always OK.
		targets.addAll(IBaseTargetManager.INSTANCE.getTargets());
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus getTargetsForBar(IPath barPath, List<ITarget> targets, boolean firstTargetOnly, IProgressMonitor monitor) {
		// The archive path is ignored; with firstTargetOnly only the default target is added, and
		// nothing when no default is set.
		if (firstTargetOnly) {
			ITarget target = IBaseTargetManager.INSTANCE.getDefaultTarget();
			if (target != null) {
				targets.add(target);				
			}			
		} else {
			targets.addAll(IBaseTargetManager.INSTANCE.getTargets());
		}
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus validateTargetName(String targetName) {
		for (IBaseTarget target : BaseTargetManager.INSTANCE.getTargets()) {
			// Exact, case-sensitive comparison, so a name differing only in case passes.
			if (targetName.equals(target.getName())) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BaseTargetManagerTargetProvider_targetAlreadyExists, targetName));
			}
		}
		return Status.OK_STATUS;
	}
	
	@Override
	public ITarget createTarget(String targetName, String targetIP, String password, IProgressMonitor monitor) {
		IBaseTarget target = BaseTargetManager.INSTANCE.addTarget(targetName, targetIP);
		// The manager may return null; then no credentials are stored and null is returned.
		if (target != null) {
			final ITargetCredentials creds;
			if (password != null) {
				creds = new TargetCredentials(password);
			} else {
				creds = null;
			}
			PersistedTargetCredentialsProvider.setCredentials(target, creds, true);
		}
		return target;
	}
	
	@Override
	public List<ITarget> getTargetsDetailed(IProgressMonitor monitor) {
		// Twenty work units are split ten for listing and ten for detection; when status is
		// unsupported, the detection half is never worked.
		monitor.beginTask(Messages.AbstractBaseTargetManagerTargetProvider_retrievingTargets, 20);
		List<ITarget> targets = new ArrayList<ITarget>();
		getTargets(targets, new SubProgressMonitor(monitor, 10));
		if (supportsConnectionStatus()) {
			List<DetectedTarget> detectedTargets = ITargetDetectorRegistry.INSTANCE.detectTargets(new SubProgressMonitor(monitor, 10));
			for (ITarget iTarget : targets) {
				// Each target from the manager must be a BaseTarget, or this cast throws
				// ClassCastException.
				BaseTarget target = (BaseTarget) iTarget;
				// Reset first so an unmatched target ends DISCONNECTED; the first detected entry
				// whose IP equals the hostname wins and supplies the type.
				target.setConnectionStatus(TargetConnectionStatus.DISCONNECTED);					
				for (DetectedTarget detectedTarget : detectedTargets) {					
					if (target.getHostname().equals(detectedTarget.getIP())) {
						target.setConnectionStatus(TargetConnectionStatus.CONNECTED);
						target.setType(detectedTarget.getType());
						break;
					}
				}
			}	
		}
		return targets;
	}
}
