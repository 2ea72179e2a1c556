package com.alrarix.tools.ide.target.internal.core;

/**
 * provide access to cached target system data
 *
 */
public interface ITargetManagerCache {
	
	/**
	 * 
	 * @param key	key of the new system data
	 * @param sourceObject	connection object of the target
	 * @param sourceName	target name
	 * @param create	whether to create the entry if none is found
	 * @return the matching system data, or null
	 */
	public ISystemDataCache getTarget(String key, Object sourceObject, String sourceName, boolean create);
	
	/**
	 * expectedNodeOrder is passed to each listener unchanged; the target manager passes false for
	 * a new target and true for a removed one.
	 */
	public void notifyChange(Object object, boolean expectedNodeOrder);
	public void notifyUpdate(Object object, String item);
	public void notifyProgress(String text);
	
	
}
