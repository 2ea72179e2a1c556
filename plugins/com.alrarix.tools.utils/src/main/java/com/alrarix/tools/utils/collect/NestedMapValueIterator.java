/*
 * Iterates the values of every inner map of a map of maps, one inner map after another, skipping
 * all keys; removal is not supported.
 */
package com.alrarix.tools.utils.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class NestedMapValueIterator<K, V, T> implements Iterator<T> 
{
	private Iterator<Map<V, T>> mapIterator;
	private Iterator<T> valueIterator;
	
	public NestedMapValueIterator(Map<K, Map<V, T>> map)
	{	
		mapIterator = map.values().iterator();
	}
	
	@Override
	public boolean hasNext()
	{
		// Skips empty inner maps: with {a={}, b={x=1}} it passes a and stops at b's value.
		while (valueIterator == null || !valueIterator.hasNext())
		{
			if (mapIterator.hasNext())
			{
				Map<V, T> innerMap = mapIterator.next();
				valueIterator = innerMap.values().iterator();
			}
			else return false;
		}

		return true;
	}

	@Override
	public T next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		
		return valueIterator.next();
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
