package com.alrarix.tools.utils.collect;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * A basic implementation of PutBackIterator.
 *
 * @param <E> the iteration type (the type of the elements returned by the iteration)
 *
 * @see PutBackIterator
 */
public class BasicPutBackIterator<E> extends AbstractIterator<E> implements PutBackIterator<E> {
	
	private final Iterator<? extends E> delegate;
	/**
	 * Separate flag so that a null element can be put back and still be returned.
	 */
	private boolean hasPutPackElement;
	private E       putBackElement;
	
	/**
	 * @param collection an iterable collection
	 */
	public BasicPutBackIterator(final Iterable<? extends E> collection) {
		this(collection.iterator());
	}
	
	/**
	 * @param iterator the underlying iterator (which only iterates forwards)
	 */
	public BasicPutBackIterator(final Iterator<? extends E> iterator) {
		this.delegate = iterator;
	}
	
	/**
	 * @see PutBackIterator#putBack(Object)
	 */
	@Override public void putBack(E element) {
		// Holds at most one element, so a second putBack before it is read throws. An element
		// already fetched by hasNext() comes out first, and after the end is reached nothing more
		// is returned.
		if (hasPutPackElement) {
			throw new IllegalStateException("Already have a put-back element");
		}
		this.putBackElement = element;
		this.hasPutPackElement = true;
	}

	@Override protected E computeNext() {
		final E result;
		if (hasPutPackElement) {
			result = putBackElement;
			hasPutPackElement = false;
		} else if (delegate.hasNext()) {
			result = delegate.next();
		} else {
			result = endOfData();
		}
		return result;
	}
}
