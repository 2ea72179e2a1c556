package com.alrarix.tools.ide.target.core.model;

/**
 * Data point for a dataset. Associates an index type to a data object.
 * Data point data is not guaranteed to be validated.
 * 
 */
public interface IDataPoint {
	/**
	 * @return Index associated with this data
	 */
	IRefreshIndex getIndex();
	/**
	 * @return data object for a given key
	 * 
	 */
	Object getData();
}
