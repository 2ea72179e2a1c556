package com.alrarix.tools.ide.SystemProfiler.aps;

/**
 * An adaptive partition, identified by its numeric id.
 */
public interface IAdaptivePartition {

	/**
	 * The name of the partition
	 * @return
	 */
	public String getName();
	
	/**
	 * The id of the partition.
	 * @return
	 */
	public int getId();
}
