/*
 * Contract for a device record keyed by a unique ID, with string properties that can be loaded and
 * saved.
 */
package com.alrarix.tools.bbt.core.targets;

import org.eclipse.core.runtime.CoreException;

public interface ITargetDevice {
	
	public abstract Object getUniqueId();
	public abstract String getProperty(String property);
	public abstract void load() throws CoreException;
	public abstract void save() throws CoreException;
}
