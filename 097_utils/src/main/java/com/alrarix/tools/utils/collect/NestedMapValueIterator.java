/*
 * Yields every value of every inner map held as a value of the outer map, one inner map after
 * another. hasNext moves valueIterator onto the next inner map that still has values, and next
 * relies on it; remove always throws.
 */
package com.alrarix.tools.utils.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class NestedMapValueIterator<K, V, T> implements Iterator<T> {
	private Iterator<Map<V, T>> mapIterator;
	private Iterator<T> valueIterator;

	public NestedMapValueIterator(Map<K, Map<V, T>> map) {
		mapIterator = map.values().iterator();
	}

	public boolean hasNext() {
		// Loops so that empty inner maps are skipped; valueIterator is null until the first call.
		while (valueIterator == null || !valueIterator.hasNext()) {
			if (!mapIterator.hasNext())
				return false;
			Map<V, T> collection = mapIterator.next();
			valueIterator = collection.values().iterator();
		}
		return true;
	}

	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return valueIterator.next();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
