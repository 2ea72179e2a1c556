package com.alrarix.tools.ide.SystemProfiler.core.filters;

/**
 * Trace filter.
 */
public interface ITraceFilterWithData extends ITraceFilter, Cloneable {
	/**
	 * Give the filter data under the criteria of key.
	 * @param key
	 * @return an array of the data that the filter holds, or null if no data is held.
	 */
	public Object[] getFilterData(String key);
	
	/**
	 * Change the data in this filter with the data generated from exclude/show
	 * operations.
	 * @param data Data to adjust with.
	 * @param key Criteria of this update.
	 * @param adjustmentType The adjustment type of the update.
	 * @param adjustmentScope The scope in which the update applies to:
	 * process | threads | events.
	 */
	public void adjustFilterData(Object[] data, String key, int adjustmentType, int adjustmentScope);

	/**
	 * @return a copy of this filter.
	 * 
	 * Note that this is a deep copy, all the data held in this filter
	 * is copied. This is inequivalent to multiple filters sharing the 
	 * held data.
	 */
	public Object clone();
	
	/**
	 * Add the contents of the filter into this filter. Filter type is guaranteed
	 * to be the same.
	 * @param filter the filter to copy check items from
	 */
	public void combine(ITraceFilterWithData filter);
}
