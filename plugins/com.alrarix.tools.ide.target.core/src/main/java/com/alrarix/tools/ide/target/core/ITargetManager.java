/*
 * Keeps targets keyed by an object, each added with info and a source name, and hands them out as
 * ISystemData by key, by name or all together; target info listeners can be added and removed.
 */
package com.alrarix.tools.ide.target.core;

public interface ITargetManager {

	public abstract void addTarget(Object key, Object info, String sourceName);

	public abstract void changeTargetSourceName(Object key, String name);

	public abstract void removeTarget(Object key);

	public abstract ISystemData[] getTargets();
	
	public abstract ISystemData getTarget(Object key);
	
	public void addTargetListener(ITargetInfoListener listener);

	public abstract void removeTargetListener(ITargetInfoListener listener);

	public void initializeTargets();

	public abstract ISystemData getSystemDataByName(String name);

}
