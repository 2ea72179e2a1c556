package com.alrarix.tools.ide.target.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * IRefreshManager is responsible for controlling and managing refresh requests
 * associated with a model. Refresh requests are maintained in a queue to ensure
 * data producers do not receive asynchronous requests. Refresh requests may be
 * aggregated for data which has overlapping dependencies (e.g. nested
 * ProcessElements).
 * 
 * Refresh requests may be setup for multiple units in a single request where
 * appropriate. 
 * 
 *  Extension information indicating whether a particular element is
 *  updateable is stored in the element's adapter interface. Elements which are updateable
 *  would implement the IRefreshElement interface through an adapter interface.
 * 
 */
public interface IRefreshManager {
	/**
	 * The model whose refresh requests this manager queues. The queue ensures data producers never
	 * receive requests asynchronously. addToRefreshRequest appends only when the index matches a
	 * request that has not started, and otherwise acts like createRefreshRequest. Callers should
	 * therefore keep the request it returns rather than the one they passed in.
	 */
	ITargetModel getTargetModel();
	
	/**
	 * Creates a refresh request for the list of elements and keys using the
	 * given refresh index.
	 * 
	 * @param keys
	 *            list of keys - only non-static keys are accepted
	 * @param elements
	 *            list of elements to update for all keys
	 * @param index
	 *            index time for the update
	 * @return ITargetRefreshRequest
	 */
	ITargetRefreshRequest createRefreshRequest(DataKey[] keys, ITargetDataElement[] elements,	IRefreshIndex index) throws CoreException;
	
	/**
	 * Appends a refresh request to the list of pending requests to the request
	 * specified (if the index matches that of the pending request).
	 * 
	 * If the request has started then this method is equivalent to
	 * <code>createRefreshRequest</code>.
	 * 
	 * @param keys
	 *            list of keys - only non-static keys are accepted
	 * @param elements
	 *            list of elements to update for all keys
	 * @param index
	 *            index time for the update
	 * @param request
	 *            ITargetRefreshRequest to append to
	 */
	ITargetRefreshRequest addToRefreshRequest(DataKey[] keys, ITargetDataElement[] elements, IRefreshIndex index, ITargetRefreshRequest request) throws CoreException;
	
	/**
	 * Retrieves the list of keys used in pending refreshes - this only applies
	 * to keys without a instant refresh index.
	 * 
	 * @return DataKey[]
	 */ 
	DataKey[] getPendingRefreshKeys(ITargetElement[] elements);

}
