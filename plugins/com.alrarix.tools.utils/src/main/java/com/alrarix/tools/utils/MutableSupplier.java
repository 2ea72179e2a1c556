package com.alrarix.tools.utils;

import com.google.common.base.Supplier;

/**
 * A mutable Supplier
 *
 * @param <T> the data type whose mutability is being modeled
 */
public class MutableSupplier<T> implements Supplier<T> {
	private T data;

	public MutableSupplier() {
		this(null);
	}

	public MutableSupplier(T initialData) {
		this.data = initialData;
	}

	public T get() { return data; }

	/**
	 * Replace the stored value
	 *
	 * @param data the data elements value
	 * @return the previous value
	 */
	public T set(T data) {
		// Returning the previous value lets a caller put it back later with another set call.
		T result = this.data;
		this.data = data;
		return result;
	}
}
