package com.alrarix.tools.bbt.core.targets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ITargetProvider2 extends ITargetProvider {
	
	/**
	 * Return the currently active Target
	 * 
	 * @return Returns the currently active target, returns <code>null</code> if there is no active target.
	 */
	public abstract ITarget getActiveTarget();

	/**
	 * Set the currently active Target
	 */
	public abstract void setActiveTarget(ITarget target);
	
	/**
	 * Listeners receive the added, removed, changed and active-target events of
	 * ITargetChangeListener.
	 */
	public abstract void addTargetChangeListener(ITargetChangeListener listener);
	public abstract void removeTargetChangeListener(ITargetChangeListener listener);
	
	/**
	 * Called with the new target during createTarget so the caller can fill in its values; a
	 * CoreException it throws can propagate.
	 */
	public interface ITargetRunnable {
		void run(ITarget target) throws CoreException;
	}
	
	public abstract ITargetDevice getTargetDevice(Object id); 
	
	/**
	 * Run code that can be used to create a target.  The runnable is called with
	 * the target so clients can identify the values that need updating.
	 * 
	 * @return The new target.
	 */
	public abstract ITarget createTarget(String name, String host, String password, ITargetRunnable runnable, IProgressMonitor monitor) throws CoreException;

}
