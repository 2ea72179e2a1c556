package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Generic data holder for a system, process or thread. Values are stored and read by IDataKey, and
 * getType tells the three kinds apart.
 */
public interface ITargetElement extends IAdaptable {
	
	/**
	 * Number of element types. TYPE_SYS, TYPE_PROC and TYPE_THREAD take the values 0 to 2, so this
	 * count can size an array indexed by type.
	 */
	public static final int TYPE_NUM = 3;
	public static final int TYPE_SYS = 0;
	public static final int TYPE_PROC = 1;
	public static final int TYPE_THREAD = 2;
	
	/**
	 * Returns Object, so callers cast to the type named by key.getType().
	 */
	Object getData( IDataKey key );
	IDataKey[] getAvailableData();

	/**
	 * The notify flag chooses whether listeners hear about this change. The two-argument form
	 * leaves that choice to the implementation.
	 */
	boolean setData( IDataKey datakey, Object data, boolean notify );
	boolean setData( IDataKey key, Object data );
	
	/**
	 * Will add the request to a timer refresh that can refresh 
	 * either directly with the appropriate data provider, or
	 * full refresh via an agent call
	 *
	 * @param keys keys to be refreshed
	 * @param listener a listener to be informed on request completion or failure
	 * @param immediate whether the request should be issued immediately
	 */
	void addRefreshRequest( IDataKey[] keys, IRefreshListener listener, boolean immediate );
	
	
	/**
	 * This will launch a timer that will either refresh by arbitrary
	 * gdb commands, or perform a full system refresh depending on the 
	 * available data providers
	 */
	void startRefresh( ITimerRefresh refresh );

	
	/**
	 * Returns the type of this ITargetElement
	 * @return TargetElement.TYPE_SYS, TargetElement.TYPE_PROC or TargetElement.TYPE_THREAD 
	 */
	int getType();
	/**
	 * The target definition this element belongs to, which holds its providers and refresh
	 * manager.
	 */
	ITargetDefinition getDefinition();

	/**
	 * Returns whether this ITargetElement contains data that is stale
	 * either because of no data OR because of invalid data.
	 * @return
	 */
	boolean isStale();
	
	/**
	 * Returns whether this ITargetElement represents a real target
	 * entity exists (eg. a running process with an actual pid)
	 * @return
	 */
	boolean exists();
	
	
	/**
	 * Marks whether the element still corresponds to a live entity on the target, as exists
	 * reports.
	 */
	void setExists( boolean exists );

	/** Return the list of refresh commands that cannot be completed
	 * by the target currently.
	 * @return an array of refresh commands unsent to the target 
	 */
	IDataKey[] getFailedRefreshKeys();
	
	/**
	 * The removal method's name differs from addFailedRefreshKeys ("Fail" rather than "Failed").
	 * Callers must use it as spelled.
	 */
	void addFailedRefreshKeys( IDataKey[] keys );
	void removeFailRefreshKeys( IDataKey[] keys );
	/**
	 * @return a subset of the keys specified for which refreshRequests are waiting to be fulfilled
	 */
	IDataKey[] getPendingRefreshKeys( IDataKey[] keys );
	
	
	String getName();
	String getShortName();
}
