package com.alrarix.tools.utils.collect;

import java.util.Iterator;

/**
 * A PutBackIterator is an {@code Iterator} that supports an additional operation, putting back
 * a value at the head of the collection of values it is iterating. This allows implementors
 * of the interface to add various iterators that pre-read values and process them rather than
 * immediately return them.
 */
public interface PutBackIterator<E> extends Iterator<E> {

	/**
	 * Place a value back onto the head of the collection being iterated, so that it is
	 * returned by the next call to {@code next()}.
	 * @param value  The value to put back to the iterator. 
	 */
	void putBack(E value);

}
