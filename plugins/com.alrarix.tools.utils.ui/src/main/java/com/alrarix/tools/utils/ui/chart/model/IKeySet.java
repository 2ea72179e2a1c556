/*
 * Read and subset operations on values indexed by keys, where index positions follow the sorted
 * key order.
 */
package com.alrarix.tools.utils.ui.chart.model;

public interface IKeySet extends IDataSet
{
	public double getMaxValue();
	
	public Comparable[] getKeys();
	
	public Comparable getKey(int index);
	
	public int size();
	
	public KeyValue[] getKeyValues();
	
	public KeyValue getKeyValue(Comparable key);
	
	public IKeySet subSetFromKey(Comparable key1, Comparable key2);

	public IKeySet subSetFromIndex(int fromIndex, int toIndex);

	public KeyValue getKeyValueAtIndex(int index);

}
