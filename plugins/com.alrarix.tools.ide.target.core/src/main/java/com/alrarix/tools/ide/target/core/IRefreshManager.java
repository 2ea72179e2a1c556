package com.alrarix.tools.ide.target.core;

public interface IRefreshManager {
	
	/**
	 * Add a refresh request to this manager
	 * @param datakeys keys to be refreshed
	 * @param entity element to refresh for (for direct data), null if not specified
	 * @param listener a listener to be informed on request completion or failure
	 * @param urgent priority request if possible
	 */
	void addRefreshRequest( IDataKey[] datakeys, ITargetElement entity, IRefreshListener listener, boolean urgent );
	/**
	 * Attaches a timer whose requests this manager will issue. Pairs with addRefreshRequest for
	 * one-off requests.
	 */
	void startRefresh( ITimerRefresh timerrefresh );
	
}
