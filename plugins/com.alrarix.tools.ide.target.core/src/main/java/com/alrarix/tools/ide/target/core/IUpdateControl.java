package com.alrarix.tools.ide.target.core;

import java.util.List;

/**
 * Manages the timed refreshes and the set of registered keys.
 */
public interface IUpdateControl {
	
	/**
	 * This will make a call out to the definitions refresh manager 
	 * to initiate the given refresh requests
	 */
	void sendRefresh( IRefreshRequest[] keys );
	
	/**
	 * Launches a refresh timer with the given interval for the keys and elements
	 */
	void scheduleRefresh( int secs, IDataKey[] keys, ITargetElement[] elements );

	/**
	 * Builds the refresh requests for the given keys and elements
	 */
	IRefreshRequest[] buildRefreshRequests( IDataKey[] keys, ITargetElement[] elements );
	
	/**
	 * Register/deregister apply to the datakeys stored in the timed refreshes
	 */
	void register( IDataKey[] data );
	void deregister( IDataKey[] data );
	/**
	 * Disposes this update control.
	 */
	void dispose();
	
	String getExistingInterval( IDataKey key, ITargetElement[] entities ); 
	
	/**
	 * Derives an id prefix from the interval in seconds.
	 */
	String getIdStart( int secs );
	
	IDataKey[] getRegisteredDataKeys();
	
	public ITimerRefresh[] getTimerRefresh();
	/**
	 * Takes a raw List, so nothing checks that the elements are ITimerRefresh objects.
	 */
	public void setTimerRefresh( List timers );

	
	void addUpdateControlListener( IUpdateControlListener clistener );
	void removeUpdateControlListener( IUpdateControlListener clistener );	

}
