package com.alrarix.tools.ide.target.core;

/**
 * Pairs the object a capture came from with its name. TargetCorePlugin.findSystemDataBySourceName
 * matches getSourceName() with equals, so names must be non-null.
 */
public interface ISystemDataSource  {
	/**
	 * Get the source object for this capture
	 * @return
	 */
	public Object getSourceObject();
	/**
	 * Get the source name for this capture
	 * @return
	 */
	public String getSourceName();
}
