package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.internal.core.LRUCache;

/**
 * LRU cache of resource infos for one session.
 */
public class CoverageInfoCache extends LRUCache {

	/**
	 * Constructor CoverageInfoCache.
	 * @param size
	 */
	public CoverageInfoCache(int size) {
		super(size);
	}
	
	/**
	 * Called when an entry leaves the cache. The info is disposed, so it must not be used after
	 * its entry is gone.
	 */
	protected void privateNotifyDeletionFromCache(LRUCacheEntry entry) {
		// we need to clean up the resources
		ICoverageResourceInfo info = (ICoverageResourceInfo)entry._fValue;
		info.dispose();
	}
	public Object remove(Object key) {
		return removeKey(key);
	}
	
	/*
	 * similar to get without changing the accessTime.
	 */
	public Object peek(Object key) {
		// A missing key gives null, the same as a missing value.
		LRUCacheEntry entry = (LRUCacheEntry) this.fEntryTable.get(key);
		if (entry == null)
			return null;
		return entry._fValue;
	}	
}
