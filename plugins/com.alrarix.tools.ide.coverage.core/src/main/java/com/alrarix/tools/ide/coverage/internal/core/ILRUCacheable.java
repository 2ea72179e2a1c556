package com.alrarix.tools.ide.coverage.internal.core;

/**
 * Implemented by objects that report a size for LRU cache accounting.
 */
public interface ILRUCacheable { 
	/**
	 * Return the memory footprint of this object.
	 */
	public int getCacheFootprint();
}
