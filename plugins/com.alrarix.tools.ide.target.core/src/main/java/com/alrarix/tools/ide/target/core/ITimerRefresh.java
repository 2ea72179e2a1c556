package com.alrarix.tools.ide.target.core;

import java.util.List;

/**
 * An ITargetRefresh object whose refresh actions are all launched 
 * at an desired interval
 */
public interface ITimerRefresh {


	
	/**
	 * Stops the timer. Requests already added stay in the list unless they are removed.
	 */
	public void stop();

	
	/**
	 * Returns the current list of requests contained in this timer
	 */
	public IRefreshRequest[] getRefreshRequests();
	
	/**
	 * Takes a raw List, so nothing checks that its elements are IRefreshRequest objects.
	 */
	public void setRefreshRequests( List refreshs );
	
	
	/**
	 * Returns true iff this timedrefresh contains the given request
	 * to be issued
	 * @param key
	 * @return
	 */
	public boolean contains( IRefreshRequest key );
	
	/**
	 * Removes all references to this request from the refresh request list
	 * @param key
	 * @return
	 */
	public boolean remove( IRefreshRequest key );
	
	
	/**
	 * Adds a refresh request object to this timedrefresh
	 * 
	 * @param key
	 * @return
	 */
	public boolean add( IRefreshRequest key );
	
	/**
	 * The interval, in seconds, at which this timer issues its requests.
	 */
	public int getSecs();
	void reschedule();

	ITargetDefinition getDefinition();

}
