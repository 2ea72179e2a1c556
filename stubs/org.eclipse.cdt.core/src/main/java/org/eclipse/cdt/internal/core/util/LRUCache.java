/*
 * Stand-in for CDT's LRUCache (CDT is not served): a cache of at most "size" entries that drops
 * the least recently used one, telling subclasses about each drop.
 */
package org.eclipse.cdt.internal.core.util;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache {
	public static class LRUCacheEntry {
		public Object _fKey;
		public Object _fValue;

		LRUCacheEntry(Object key, Object value) {
			_fKey = key;
			_fValue = value;
		}
	}

	protected Hashtable<Object, LRUCacheEntry> fEntryTable = new Hashtable<>();
	private final LinkedHashMap<Object, LRUCacheEntry> order = new LinkedHashMap<>(16, 0.75f, true);
	private final int limit;

	public LRUCache(int size) {
		limit = size;
	}

	public synchronized Object get(Object key) {
		LRUCacheEntry e = order.get(key);
		return e == null ? null : e._fValue;
	}

	public synchronized Object peek(Object key) {
		LRUCacheEntry e = fEntryTable.get(key);
		return e == null ? null : e._fValue;
	}

	public synchronized Object put(Object key, Object value) {
		LRUCacheEntry old = fEntryTable.remove(key);
		order.remove(key);
		LRUCacheEntry e = new LRUCacheEntry(key, value);
		fEntryTable.put(key, e);
		order.put(key, e);
		// Eviction here counts entries. CDT's LRUCache weighs each entry by spaceFor, which is 1
		// unless a subclass overrides it, so an override has no effect in this stub.
		while (order.size() > limit) {
			Map.Entry<Object, LRUCacheEntry> eldest = order.entrySet().iterator().next();
			order.remove(eldest.getKey());
			fEntryTable.remove(eldest.getKey());
			privateNotifyDeletionFromCache(eldest.getValue());
		}
		return old == null ? null : old._fValue;
	}

	public synchronized Object removeKey(Object key) {
		LRUCacheEntry e = fEntryTable.remove(key);
		if (e == null)
			return null;
		order.remove(key);
		privateNotifyDeletionFromCache(e);
		return e._fValue;
	}

	public synchronized void flush() {
		for (LRUCacheEntry e : fEntryTable.values())
			privateNotifyDeletionFromCache(e);
		fEntryTable.clear();
		order.clear();
	}

	protected void privateNotifyDeletionFromCache(LRUCacheEntry entry) {
	}
}
