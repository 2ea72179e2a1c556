/*
 * Presents any iterable as a lazy sequence of EObjects of one type, converting each element with
 * EObjects.cast and dropping those that do not reduce to it.
 */
package com.alrarix.tools.ide.emf.edit.util;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

public class EIterable<E extends EObject> implements Iterable<E> {
	private final Iterable<?> delegate;
	private final Class<E> type;
	
	private EIterable(Iterable<?> delegate, Class<E> type) {
		super();

		this.delegate = delegate;
		this.type = type;
	}
	
	public Iterator<E> iterator() {
		return new AbstractIterator<E>() {
			private Iterator<?> delegate;
			
			{
				// Each iterator() call opens a fresh delegate iterator, so every traversal starts
				// from the beginning.
				delegate = EIterable.this.delegate.iterator();
			}
			
			@Override
			protected E computeNext() {
				E result = null;
				
				// skip elements that do not reduce to the required type
				while ((result == null) && delegate.hasNext()) {
					result = EObjects.cast(delegate.next(), type);
				}
				
				// A null result means the delegate ran out, since the loop stops early only on a
				// match.
				return (result == null) ? endOfData() : result;
			}
		};
	}

	public static EIterable<EObject> on(Iterable<?> objects) {
		return new EIterable<EObject>(objects, EObject.class);
	}
	
	public static <E extends EObject> EIterable<E> on(Iterable<?> objects, Class<E> type) {
		return new EIterable<E>(objects, type);
	}
}
