/*
 * Extends the target contract with access to the target's device record and a way to refresh it.
 */
package com.alrarix.tools.bbt.core.targets;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITarget2 extends ITarget {
	public abstract ITargetDevice getDevice(); 
	
	/**
	 * Refreshes the device of this target.
	 */
	public abstract void refreshDevice(boolean useSerialNumberImmediate, IProgressMonitor monitor); 
}
