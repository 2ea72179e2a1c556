/*
 * Adapts the shared target manager singleton to the provider interface. Listing, per-bar lookup,
 * name checks and creation all go through IBaseTargetManager.INSTANCE, which is also reached as
 * BaseTargetManager.INSTANCE, the same inherited field. getTargetsDetailed adds connection state
 * on top of getTargets by matching each stored target's hostname against the addresses found by
 * the detector registry. It writes the status and type onto the target objects themselves.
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

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Common base class for the default target provider used to interface with the base target database in Momentics.
 */
public abstract class AbstractBaseTargetManagerTargetProvider implements ITargetProvider {
    
    @Override
	public IStatus getTargets(List<ITarget> targets, IProgressMonitor monitor) {
        // Appends to the caller's list, so any entries already in it are kept.
        targets.addAll(IBaseTargetManager.INSTANCE.getTargets());
        return Status.OK_STATUS;
    }

    @Override
	public IStatus getTargetsForBar(IPath bar, List<ITarget> results, boolean singleResultIfPossible, IProgressMonitor monitor) {
        // When a single result is requested, the list gets only the default target, or is left
        // unchanged when there is no default; otherwise every stored target is appended.
        if(singleResultIfPossible) {
            ITarget defaultTarget = IBaseTargetManager.INSTANCE.getDefaultTarget();
            if(defaultTarget != null) {
                results.add(defaultTarget);
            }
        } else {
            results.addAll(IBaseTargetManager.INSTANCE.getTargets());
        }
        return Status.OK_STATUS;
    }
    
    @Override
	public IStatus validateTargetName(String name) {
       // The match is exact and case-sensitive: with a stored target named "dev", the name "dev"
       // returns an ERROR status while "Dev" passes.
       for(IBaseTarget target : BaseTargetManager.INSTANCE.getTargets()) {
           if(name.equals(target.getName())) {
               return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BaseTargetManagerTargetProvider_targetAlreadyExists, name)); //$NON-NLS-1$
           }
       }
       return Status.OK_STATUS;
    }
    
    @Override
	public ITarget createTarget(String targetName, String targetIP, String credentials, IProgressMonitor monitor) {
        // The manager gives the new target a fresh random ID and no explicit debug host, so its
        // debug host falls back to detection.
        IBaseTarget target = BaseTargetManager.INSTANCE.addTarget(targetName, targetIP);
        if(target != null) {
            // Create a credentials object to save.
            ITargetCredentials creds = null;
            if(credentials != null) {
                creds = new TargetCredentials(credentials );
            }
            // A null credentials string still reaches this call, with creds left null.
            PersistedTargetCredentialsProvider.setCredentials(target, creds, true);
        }
        return target;
    }
    
    @Override
	public List<ITarget> getTargetsDetailed(IProgressMonitor monitor) {
        // Twenty work units are split evenly: ten for reading the stored targets and ten for
        // detection.
        monitor.beginTask(Messages.AbstractBaseTargetManagerTargetProvider_retrievingTargets, 20);
        List<ITarget> targets = new ArrayList<ITarget>();
        this.getTargets(targets, new SubProgressMonitor(monitor, 10));
        // Without connection-status support, detection is skipped and each target keeps whatever
        // status it already holds.
        if(!this.supportsConnectionStatus()) {
            return targets;
        }
        List<DetectedTarget> detectedTargets = ITargetDetectorRegistry.INSTANCE.detectTargets(new SubProgressMonitor(monitor, 10));
        for(ITarget target : targets) {
            // Assumes every target from getTargets is a BaseTarget; these are the manager's own
            // objects, so the status and type set below change the shared targets.
            BaseTarget baseTarget = (BaseTarget) target;
            baseTarget.setConnectionStatus(TargetConnectionStatus.DISCONNECTED);
            for(DetectedTarget detectedTarget : detectedTargets) {
                if(baseTarget.getHostname().equals(detectedTarget.getIP())){
                    baseTarget.setConnectionStatus(TargetConnectionStatus.CONNECTED);
                    baseTarget.setType(detectedTarget.getType());
                    break;
                }
            }
        }
        return targets;
    }
}
