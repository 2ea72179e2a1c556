package com.alrarix.tools.ide.target.core;

/**
 * Data providers may be registered for a set of datakeys,
 * or individually for single DataKeys, as required.
 */
public interface ITargetDefinition {
	
	/**
	 * Maps a dataprovider to the given keys for this target
	 * @param keys
	 * @param provider
	 */
	void putRefresh( IDataKey[] keys, IDataProvider provider );
	
	/**
	 * @param key
	 * @return the dataprovider mapped to this key, a default provider (eg gdb) otherwise, null if none set
	 */
	IDataProvider getRefresh( IDataKey key );
	
	/**
	 * The refresh manager that issues this target's refresh requests.
	 */
	IRefreshManager getRefreshManager();
	
	/**
	 * returns this targetdefinitions connection information 
	 * if any is required
	 * @return
	 */
	Object getConnectionDescriptor();
	
	
	/**
	 * Returns the ITargetElement corresponding to a data provider (the system definition for this target)
	 * @return
	 */
	ITargetElement getSystem();
	
	/**
	 * Returns the name of this target definition
	 * @return a target name
	 */
	String getName();
	
	
	/**
	 * @return array of all currently mapped keys
	 */
	IDataKey[] getRefreshMappings();
	
	
    /**
     * An update event for the supplied data key was received. Iterate through registered listeners and
     * dispatch the event
     * @param key the dataKey that was updated 
     * @param element the element whose data was updated
     * @param valid whether the data is valid
     * @param deleted whether the data was deleted
     */
    void notifyListeners( IDataKey key, ITargetElement element, boolean valid, boolean deleted );

    /**
     * Registers a listener that receives the events passed to notifyListeners.
     * removeTargetListener undoes this.
     */
    void addTargetListener( ITargetDataListener listener );
    void removeTargetListener( ITargetDataListener listener );

    /**
     * Converts a fully-qualified data provider id into the provider's short name.
     * @param uId the provider's fully-qualified id
     * @return the name of the provider
     */
    String getNameFromId( String uId );
    
    /**
     * Time limit for refreshes on this target. The setter replaces it for later requests.
     */
    long getTimeout();
    void setTimeout( long timeout );
    
    /**
     * The interval is in seconds, as the setter's parameter name shows.
     */
    int getAutoScheduleInterval();
    void setAutoScheduleInterval( int secs );

    /**
     * Ends this definition's use. Callers should not rely on it afterwards.
     */
    void dispose();
	
}
