package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basic Map-based object cache. As defined here a cache is a Map that contains
 * a Function for creating a non-existing element on retrieval. The objects 
 * stored in the map can be softly or weakly referenced to allow cached elements
 * to age out of memory when the cache is no longer in use (the keys for 
 * some of the caches are weakly referenced).
 */
public final class Cache<K, V> extends ForwardingMap<K, V>{
	/**
	 * Get a strongrefed cache where the creator function for missing elements
	 * is the specified function. The cache can be thread-safe.
	 * @param creator Creates values for the dervied Map and is applied to the
	 * given key.
	 */
	public static <K, V> Cache<K, V> strong(Function<? super K, ? extends V> creator){
		// ConcurrentHashMap and the MapMaker maps reject null keys and values. A creator returning
		// null therefore makes get throw NullPointerException.
		return new Cache<K, V>(new ConcurrentHashMap<K, V>(), creator);
	}
	
	/**
	 * Get a softrefed cache where the creator function for missing elements
	 * is the specified function. The cache can be thread-safe.
	 * @param creator Creates values for the dervied Map and is applied to the
	 * given key.
	 */
	public static <K, V> Cache<K, V> soft(Function<? super K, ? extends V> creator){
		// Softly held values may be cleared under memory pressure. A later get for that key then
		// runs creator again.
		return new Cache<K, V>(new MapMaker().softValues().<K, V>makeMap(), creator);
	}
	
	/**
	 * Get a weakregfed cache where the creator function for missing elements
	 * is the specified function. The cache can be thread-safe.
	 * @param creator Creates values for the dervied Map and is applied to the
	 * given key.
	 */
	public static <K, V> Cache<K, V> weak(Function<? super K, ? extends V> creator){
		return new Cache<K, V>(new MapMaker().weakValues().<K, V>makeMap(), creator);
	}
	
	/**
	 * Get a weakrefed cache where the creator function for missing elements
	 * is the specified function. The cache can be thread-safe.
	 * @param creator Creates values for the dervied Map and is applied to the
	 * given key.
	 */
	public static <K, V> Cache<K, V> doublyWeak(Function<? super K, ? extends V> creator){
		// With weakKeys, MapMaker compares keys by identity (==), not equals.
		return new Cache<K, V>(new MapMaker().weakKeys().<K, V>weakValues().makeMap(), creator);
	}
	
	/**
	 * Only get creates entries. containsKey, entrySet and the other inherited views see stored
	 * entries only.
	 */
	private Cache(Map<K, V> store, Function<? super K, ? extends V> creator){
		this.store = store;
		this.creator = creator;
	}
	
	@Override
	protected Map<K, V> delegate(){
		return store;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key){
		V value = super.get(key); // inherited lookup
		if(value == null){ // get or create; existence vs. NULL definition may vary from some non-singular NULL object
			// The casts are unchecked, so a key of another type reaches creator unchanged.
			value = creator.apply((K)key);
			put((K)key, value); // generate the new entry
		}
		return value;
	}
	
	private final Map<K, V> store;
	private Function<? super K, ? extends V> creator;
}
