package com.alrarix.tools.bbt.core.targets;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Exactly one implementation comes from ITargetProviderRegistry, which logs and rejects any
 * further contribution.
 */
public interface ITargetProvider {
	
	public IStatus getTargets(List<ITarget> targets,IProgressMonitor progress);
	public IStatus getTargetsForBar(IPath BarToDeploy,List<ITarget> targets, boolean verifyTargetVersion, IProgressMonitor progress);
	public IStatus validateTargetName(String targetName);
	public ITarget createTarget(String name, String IP, String password, IProgressMonitor monitor);
	public boolean supportsConnectionStatus();
	
	/**
	 * Gets the different types of targets connected (or existing)
	 * to the development machine.
	 * 
	 * @param monitor Progress monitor 
	 * @return list of types of targets
	 */
	public List<ITarget> getTargetsDetailed(IProgressMonitor monitor);
}
