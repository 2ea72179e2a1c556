package com.alrarix.tools.ide.target.core.model;

/**
 * ITargetDataInfo provides data controller with the
 * ability to update data into the underlying model. 
 * 
 */
public interface ITargetDataInfo  {
	/**
	 * Marks the given key as updated at the given refresh index.
	 * 
	 * @param refIndex
	 * @param key
	 */
	void markUpdate(IRefreshIndex refIndex, DataKey key);
	
	/**
	 * Updates the model with the list of children on this data element
	 * 
	 * @param index
	 * @param oldChildren
	 * @param newChildren
	 * @param key
	 * @param makeCurrent
	 */
	public void updateChildren(IRefreshIndex index, ITargetDataElement[] oldChildren, ITargetDataElement[] newChildren, DataKey key, boolean makeCurrent);
	
	/**
	 * Updates the model with the new data for the specified key
	 */
	public Object setData(IRefreshIndex index, DataKey key, Object data, boolean makeCurrent);
}
