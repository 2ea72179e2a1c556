package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;

import org.eclipse.cdt.internal.core.util.LRUCache;

public class CoverageInfoCache extends LRUCache {
	public CoverageInfoCache(int size) {
		super(size);
	}
	
	@Override
	protected void privateNotifyDeletionFromCache(LRUCacheEntry entry) {
		// Entries evicted by the LRU are disposed. Every cached value must be an
		// ICoverageResourceInfo, or eviction throws ClassCastException.
		ICoverageResourceInfo info = (ICoverageResourceInfo)entry._fValue;
		info.dispose();
	}
	
	/**
	 * Removes the object from the cache.
	 * 
	 * @param key
	 *            the <code>key</code> that identifies the value to be
	 *            removed from the cache
	 * @return Object the value of the removed key from the cache, <code>Null</code>
	 *         is returned if the <code>key</code> was not in the cache
	 */
	@SuppressWarnings("unchecked")
	public Object remove(Object key) {
		return removeKey(key);
	}
	
	/**
	 * Returns the object in the cache with the <code>key</code> parameter.
	 * 
	 * @param key
	 *            the <code>key</code> which identifies the information.
	 * @return Object the requested value associated with the <code>key</code>.
	 *         <code>null</code> is returned if the <code>key</code> is not
	 *         in the cache
	 */
	public Object peek(Object key) {
		// Reads the entry table directly instead of calling get, so the lookup leaves the entry's
		// place in the LRU order alone.
		LRUCacheEntry entry = fEntryTable.get(key);
		if (entry == null) {
			return null;
		}
		
		return entry._fValue;
	}
}
