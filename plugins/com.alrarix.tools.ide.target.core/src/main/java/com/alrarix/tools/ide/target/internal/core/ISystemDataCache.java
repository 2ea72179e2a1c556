package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ISystemData;

/**
 * System data whose source and key can be set by the target manager.
 */
public interface ISystemDataCache extends ISystemData{
	
	/**
	 * Records the connection object and target name this data describes.
	 */
	public void setSource(Object sourceObject, String sourceName);

	/**
	 * Set by the target manager to the key the target was registered under.
	 */
	public void setKey(Object key);
	
}
