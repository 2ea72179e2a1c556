package com.alrarix.tools.bbt.internal.core.utils;

/**
 * Simple interface for obtaining a value that needs to be computed at some point before it can be obtained.
 */
public interface DeferredValue<T> {
	/**
	 * @return The value associated with the implementor or <code>null</code> if it is undefined.
	 */
	public T get();

}
