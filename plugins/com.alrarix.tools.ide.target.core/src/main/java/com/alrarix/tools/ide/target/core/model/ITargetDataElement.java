package com.alrarix.tools.ide.target.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Primary unit of data encapsulation within the target model. Data elements present data in a
 * multidimensional way. Manages what data types apply to what units.
 * 
 * Data adapter factories should be associated with this type.
 * 
 *
 */

public interface ITargetDataElement extends ITargetElement{

	/**
	 * Returns a list of children for the specified reference index. 
	 * @param index
	 * @return ITargetDataElement[]
	 */
	public ITargetDataElement[] getChildren(IRefreshIndex index);
	
	/**
	 * Retrieves the children for the last time index
	 * 
	 * @return ITargetDataElement[]
	 */
	public ITargetDataElement[] getChildren();
	

	/**
	 * 
	 * Get data associated with the current time frame.
	 * 
	 * Data which is not resolved is not guaranteed to be the latest value.  
	 * 
	 * @param key number of the data being requested. 
	 * 
	 * @return non-null, DataResult if data is available. DataResult.isResolved 
	 * 					 indicates whether the data has not yet been calculated.
	 */
	public Object getData(DataKey key);

		
	/**
	 * Get data associated with a refresh time.
	 * 
	 * This method will trigger data refresh depending on the data's capabilities.
	 *  
	 * Data which is not resolved is not guaranteed to be the latest value.
	 * 
	 * @param key 
	 * @param current 
	 * 
	 * @return
	 */
	public Object getData(DataKey key, IRefreshIndex current);
	
	/**
	 * Returns a data set representing the available data for the data
	 * element. The data set lists conservative coverage values.
	 *  
	 * @param key
	 * @return IDataSet. Method fails if data key is untracked.
	 */
	public ITargetDataSet getDataSet(DataKey key);
	
	/**
	 * Indicates the first index on record for the given key.
	 *   
	 * @param key data key
	 * @return
	 */
	public IRefreshIndex getCreationIndex(DataKey key);
	
	/**
	 * Used by opportunistic requests to data on an element with a
	 * given key. Element has best current data.
	 *  
	 * 
	 * @param key not guaranteed to be valid
	 * @return IRefreshIndex indicating last refresh point.
	 */
	public IRefreshIndex getCurrentIndex(DataKey key);
	
	/**
	 * Used by opportunistic requests. Element has latest refreshed data
	 * that was known at the time of the request.
	 *  
	 * @param key not guaranteed to be valid
	 * @return IRefreshIndex indicating last refresh point.  
	 */
	public IRefreshIndex getLastIndex(DataKey key);

	/**
	 * Generates a refresh request for a single element. Children data is always cascaded. 
	 * @param keys
	 * @return
	 * @throws CoreException
	 */
	ITargetRefreshRequest createRefreshRequest(DataKey keys[]) throws CoreException;
	
	/**
	 * Generates a refresh request for a single element pinned at a reference time. Children data is always cascaded.
	 * @param keys
	 * @return
	 * @throws CoreException
	 */
	ITargetRefreshRequest createRefreshRequest(DataKey keys[], IRefreshIndex time) throws CoreException;
	
	/**
	 * Returns an identifier for the class (context) of the object
	 * 
	 * @return
	 */
	String getKeyClass();
	
	
	/**
	 * Keys whose refresh failed on this element. getData warns that unresolved data need not be
	 * the latest value. This list and getPendingRefreshKeys help a caller judge whether a value it
	 * reads is current. getEarliestIndex and getLatestIndex below return null on failure, so their
	 * results must be checked.
	 */
	DataKey[] getFailedRefreshKeys();
	
	/**
	 * Returns list of keys that are pending from last request
	 */
	DataKey[] getPendingRefreshKeys();
	
	/**
	 * Returns the last index recorded. If all keys return the same index then the index can be 
	 * used by the order rule to predict values without requesting.
	 * @return IRefreshIndex No guarantees are made to its value until delivered from a refresh.
	 * returns null on failure.
	 */
	IRefreshIndex getEarliestIndex();
	
	/**
	 * Returns the last index recorded. Last index recorded may not track non-static keys.
	 * @param nonStatic indicate whether it should include non-static keys or not.
	 * @return IRefreshIndex No guarantees are made to its value until delivered from a refresh.
	 * returns null on failure.
	 */
	IRefreshIndex getLatestIndex(boolean nonStatic);

}
