package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.MapMaker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  A map used to cache entries for discrete key/value
 *  mappings. Items are lazy initialized when first retrieved. Items may be held
 *  using strong, soft or weak references.
 *
 * @param <K> The type of key.
 * @param <V> The type of value stored in the cache.
 */
public final class Cache<K,V> extends ForwardingMap<K, V> {

  private final Map<K, V> store;
  private Function<? super K, ? extends V> creator;
  
  private Cache(Map<K, V> store, Function<? super K, ? extends V> creator) {
    this.store = store;
    this.creator = creator;
  }
  
  /**
   *  Builds a cache that uses strong
   *  references to the values it contains.
   */
  public static <K, V> Cache<K, V> strong(Function<? super K, ? extends V> creator) {
    // ConcurrentHashMap rejects null values, so a creator that returns null makes get() throw
    // here.
    return new Cache<K, V>(new ConcurrentHashMap<K, V>(), creator);
  }
  
  /**
   *  Builds a cache backed by a soft reference-based map.
   */
  public static <K, V> Cache<K, V> soft(Function<? super K, ? extends V> creator) {
    return new Cache<K, V>(new MapMaker().softValues().<K,V>makeMap(), creator);
  }

  /**
   *  Builds a cache backed by a weak reference-based map.
   */
  public static <K, V> Cache<K, V> weak(Function<? super K, ? extends V> creator) {
    return new Cache<K, V>(new MapMaker().weakValues().<K,V>makeMap(), creator);
  }
  
  /**
   *  Builds a cache backed by a doubly-weak map.
   */
  public static <K, V> Cache<K, V> doublyWeak(Function<? super K, ? extends V> creator) {
    return new Cache<K, V>(new MapMaker().weakKeys().weakValues().<K,V>makeMap(), creator);
  }
  
  /**
   *  Builds a cache backed by an LRU map.
   */
  public static <K, V> Cache<K, V> lru(
      final int limit, 
      Function<? super K, ? extends V> creator,
      Block<? super V> onRemove) 
  {
    // A null callback is replaced by a no-op, so eviction can always call it.
    if (onRemove == null)
      onRemove = Blocks.pass();
    final Block<? super V> disposer = onRemove;
    // Access order (true) makes the eldest entry the least recently used one. The initial capacity
    // is half the limit but at least 16; a limit of 100 gives 50.
    final Map<K, V> store = new LinkedHashMap<K, V>(Math.max(16, limit/2), 0.75f, true) {

      private static final long serialVersionUID = 1L;

      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each insertion, so the map briefly holds limit + 1 entries. With a limit of
        // 0, each new entry is dropped as soon as it is added.
        boolean result = size() > limit;
        if (result)
          disposer.apply(eldest.getValue());
        return result;
      }      
    };
    return new Cache<K, V>(store, creator);
  }

  @Override
  protected Map<K, V> delegate() {
    return store;
  }

  @Override
  public V get(Object key) {
    // Only keys that are absent run the creator. In the soft and weak maps, a collected value
    // makes the key absent again, so the value is rebuilt. The value is read first and held, so
    // it cannot be collected before it is returned. In the LRU map this read counts as an access.
    V result = super.get(key);
    if (result == null && !containsKey(key)) {
      @SuppressWarnings("unchecked")
      K k = (K)key;
      // The unchecked cast means a key of the wrong type reaches the creator, and the creator
      // fails on it.
      result = creator.apply(k);
      put(k, result);
    }
    return result;
  }
}
