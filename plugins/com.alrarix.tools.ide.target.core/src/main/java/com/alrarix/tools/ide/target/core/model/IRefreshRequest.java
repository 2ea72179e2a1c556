package com.alrarix.tools.ide.target.core.model;

/**
 * An IRefreshRequest is a request for data acquisition. The execution of this
 * request is independent from other requests of its parent
 * IRefreshTargetRequest. All refresh requests must be done at the element
 * level, delegation is not honoured
 * 
 * Calling update on the parent ITargetRefreshRequest causes all refresh request
 * of its children to be refreshed.
 * 
 * IRefreshRequests are typically created by an IRefreshManager. It is the
 * responsibility of the request to manage the activation. IRefreshRequests
 * sharing the same time and data key may be combined during processing by the
 * ITargetRefreshRequest.
 * 
 */
public interface IRefreshRequest  {

	/**
	 * The parent request. Updating it refreshes this request together with its siblings, and it
	 * may merge requests that share the same index and key. This request still executes
	 * independently of those siblings.
	 */
	ITargetRefreshRequest getTargetRequest();
	
	/**
	 * Gets the index for refreshes.
	 * 
	 * Elements which cannot refresh at the specified index will not take part
	 * in the refresh and will have their CurrentIndex set accordingly to their
	 * current state of update. ITargetRefreshRequest will continue to listen
	 * and notify on different indices.
	 * 
	 * @return RefreshIndex
	 */
	IRefreshIndex getRefreshIndex();
	
	/**
	 * @return ITargetDataElement.
	 */
	ITargetDataElement getElement();

	/**
	 * Returns a defensive copy of the keys to perform a refresh for
	 * @return DataKey[]
	 */
	DataKey[] getKeys();
}
