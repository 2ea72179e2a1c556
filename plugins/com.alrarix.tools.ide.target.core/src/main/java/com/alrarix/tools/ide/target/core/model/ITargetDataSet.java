package com.alrarix.tools.ide.target.core.model;

/**
 * ITargetDataSet  model of coverage for a given data key of an element. Access to the data
 * set is independent of resolvers - the coordinator or upper layer
 * implementer is responsible setting resolvers for data elements.
 * <p>
 * Lost or inconsistent data ranges are not represented. 
 * <p>
 * Model may choose to cache data sets or set a maximum size. If a maximum size
 * is set and adding a data point would exceed this size, the oldest valid data point is
 * discarded
 * 
 * 
 */

public interface ITargetDataSet {

	/**
	 * Retrieve the element this dataset belongs to
	 * @return ITargetDataElement
	 */
	ITargetDataElement getElement();

	/**
	 * Returns the key
	 * 
	 * @return DataKey
	 */
	DataKey getKey();

	/**
	 * Returns the first refresh index registered for this data set.
	 * 
	 * @return IRefreshIndex null if dataset is not valid
	 */
	IRefreshIndex getFirstIndex();

	/**
	 * Returns the last refresh index registered for this data set.
	 * 
	 * @return IRefreshIndex null if dataset is not valid
	 */
	IRefreshIndex getLastIndex();

	/**
	 * Return the data for this data set's key for the index specified. If there
	 * is no specific value for this index then an interpolation is attempted
	 * 
	 * 
	 * @return Object
	 */
	Object getData(IRefreshIndex at);

	/**
	 * Retrieves the next refresh index or null if the index given is the last
	 * 
	 * @param index
	 * @return IRefreshIndex
	 */
	IRefreshIndex getNextIndex(IRefreshIndex index);

	/**
	 * Retrieves the previous refresh index or null if the index given is the
	 * first
	 * 
	 * @param index
	 * @return IRefreshIndex
	 */
	IRefreshIndex getPreviousIndex(IRefreshIndex index);

	/**
	 * Returns all registered indexes at once. getNextIndex and getPreviousIndex step one index at
	 * a time and return null past the last or before the first.
	 */
	IRefreshIndex[] getRefreshIndexes();

	/**
	 * Bounded by an end index, unlike the overload taking a count, which returns null when the
	 * count is exceeded.
	 */
	IDataPoint[] getDataPoints(IRefreshIndex start, IRefreshIndex end);

	/**
	 * For the given range of indices as defined on the time axis, return how
	 * many samples exist in that range
	 */
	int getNumPointsBetween(IRefreshIndex start, IRefreshIndex end);

	/**
	 * Checks to see if the specified refresh indice contains different data
	 * from it's previous index.
	 * 
	 * @param index
	 * @return boolean
	 */
	boolean hasChangedOn(IRefreshIndex index);

	/**
	 * If there is an edge in the referenced index
	 */
	boolean hasDataPointAt(IRefreshIndex index);

	/**
	 * Returns whether the data has changed on the specified range
	 */
	boolean hasChangedBetween(IRefreshIndex start, IRefreshIndex end);

	/**
	 * Returns the data points starting from the start index specified for the
	 * count specified. If the count specified is exceeded then NULL is returned
	 * 
	 * @param count
	 * @return IDataPoint[]
	 */
	IDataPoint[] getDataPoints(IRefreshIndex start, int count);

	/**
	 * The number of points held. When a maximum size is set, adding past it discards the oldest
	 * valid point, so the size stays at that maximum.
	 */
	int getSize();
}
