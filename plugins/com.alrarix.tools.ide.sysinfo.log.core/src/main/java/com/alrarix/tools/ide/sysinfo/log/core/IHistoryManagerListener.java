package com.alrarix.tools.ide.sysinfo.log.core;

import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;

/**
 * A listener that can be added to receive updates when the history of target systems changes.
 */
public interface IHistoryManagerListener {
	/**
	 * Called when a system is added to the history manager
	 * 
	 * @param newSystem
	 */
	public void systemAdded(ITargetDataElementSnapshot newSystem);

	/**
	 * Called when a system is removed from the history manager
	 * 
	 * @param removedSystem
	 */
	public void systemRemoved(ITargetDataElementSnapshot removedSystem);

	/**
	 * Called when a connection's state changes
	 * 
	 * @param system
	 */
	public void systemChanged(ITargetDataElementSnapshot system);
}
