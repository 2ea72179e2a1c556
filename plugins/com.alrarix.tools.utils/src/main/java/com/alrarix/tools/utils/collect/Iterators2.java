package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.Adaptables;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * This class complements Iterators of Guava by providing further utility
 * functions for iterators.
 */
public class Iterators2 {

	/**
	 * Cannot be instantiated
	 */
	private Iterators2() {
	}

	/**
	 * Returns an unmodifiable view of the underlying iterator.
	 */
	public static <T> Iterator<T> unmodifiableIterator(
			Iterator<? extends T> iterator) {
		// remove on the result throws UnsupportedOperationException.
		return Iterators.unmodifiableIterator((Iterator<T>) iterator);
	}

	/**
	 * Iterates through <code>from</code> passing each element and
	 * <code>start</code> to <code>func</code>. The return value of
	 * <code>func</code> is fed back in to the next invocation of
	 * <code>func</code> along with the next element, and so on.
	 * <p>
	 * The semantics are identical to Smalltalk's detect:inject:into: protocol
	 * or fold left in functional programming languages.
	 * 
	 * @param <T>
	 *            the type returned by func
	 * @param <F>
	 *            the elements of from
	 * @param start
	 *            initial value to pass to func
	 * @param from
	 *            the Iterator object to read elements from
	 * @param func
	 *            the function to invoke passing the current element
	 * @return the last value returned by func
	 */
	public static <T, F> T inject(T start, Iterator<F> from,
			BinaryFunction<? super T, ? super F, ? extends T> func) {
		// An empty source returns start unchanged. Each result of func, null included, becomes the
		// first argument of the next call.
		T it = start;
		while (from.hasNext()) {
			it = func.apply(it, from.next());
		}
		return it;
	}

	/**
	 * The semantics of Guava's Iterators.transform except the function accepts
	 * C as the first argument and F as the second. The Iterator result would
	 * not compute all elements eagerly.
	 */
	public static <C, F, T> Iterator<T> transform(final C constant, Iterator<F> iterator,
			BinaryFunction<? super C, ? super F, ? extends T> func) {
		// func is applied as each element is read, not up front.
		return Iterators.transform(
				iterator, BinaryFunctions.constant(constant, func));
	}

	/**
	 * The semantics of Guava's Iterators.transform except the function accepts
	 * F as the first argument and C as the second. The Iterator result would
	 * not compute all elements eagerly.
	 */
	public static <F, C, T> Iterator<T> transform(Iterator<F> iterator,
			final C constant, BinaryFunction<? super F, ? super C, ? extends T> func) {
		return Iterators.transform(
				iterator, BinaryFunctions.constant(func, constant));
	}

	/**
	 * Returns the first element of iterator that is an instance of clz.
	 * Otherwise returns null.
	 */
	public static <T> T any(Iterator<?> iterator, Class<T> clz) {
		// The cast holds because only instances of clz pass instanceOf. Null elements never match.
		return (T) any(iterator, Predicates.instanceOf(clz));
	}

	/**
	 * Returns the first non null object in iterator adapted to clz. Otherwise
	 * returns null.
	 */
	public static <T> T anyAdapter(Iterator<?> iterator, Class<T> clz) {
		// Elements the adapter function maps to null are skipped. The source is consumed only up
		// to the first element that adapts.
		return any(Iterators.transform(iterator, Adaptables.adaptFunction(clz)),
				Predicates.notNull());
	}

	/**
	 * Returns the first element of iterator that applies to predicate.
	 * Otherwise returns null.
	 */
	public static <T> T any(Iterator<T> iterator,
			Predicate<? super T> predicate) {
		// Consumes the source up to and including the first match. A matching null element returns
		// null, which reads the same as no match.
		while (iterator.hasNext()) {
			T element = iterator.next();
			if (predicate.apply(element)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Returns the only element of this iterator that matches the predicate. If
	 * the iterable does not contain any elements that match, return null. If
	 * more than one element matches, nonUnique is called to compute the value
	 * to return.
	 * 
	 * @param <T>
	 *            the type of iterator
	 * @param iterator
	 *            the elements to examine
	 * @param predicate
	 *            the predicate to pass each element to.
	 * @param nonUnique
	 *            the function to call if more than one element matches the
	 *            predicate. If null then first(iterable, predicate) is
	 *            returned. This function must not have side effects.
	 * @return null if iterable is empty, or does not contain any elements that
	 *         match predicate. The only element that match predicate if there
	 *         is only one element. The return value of nonUnique if there is
	 *         more than one element that matches predicate.
	 */
	public static <T> T any(Iterator<T> iterator, Predicate<? super T> predicate, Function<? super Iterable<T>, ? extends T> nonUnique) {
		if (nonUnique == null) {
			nonUnique = Functions2.first();
		}
		// The matches are copied into a list, so the whole source is drained and predicate runs
		// once per element. nonUnique receives that list.
		List<T> matches = Lists.newArrayList(Iterators.filter(iterator, predicate));
		switch (matches.size()) {
		case 0:
			return null;
		case 1:
			return matches.get(0);
		default:
			return nonUnique.apply(matches);
		}
	}

	/**
	 * Returns true if some element in iterator applies to predicate.
	 */
	public static <T> boolean exists(Iterator<T> iterator,
			Predicate<? super T> predicate) {
		// Stops at the first match, leaving the source positioned after it. An empty source gives
		// false.
		return Iterators.any(iterator, predicate);
	}

	/**
	 * Returns true if every element in iterator applies to predicate.
	 */
	public static <T> boolean forAll(Iterator<T> iterator,
			Predicate<? super T> predicate) {
		// Stops at the first element that fails; an empty source gives true.
		return Iterators.all(iterator, predicate);
	}

	/**
	 * Returns a filtered iterable of not null objects adapted to clz. If iter
	 * does not contain any elements the result is empty. If any of the elements
	 * of iter is null the result is unspecified. The result is not computed
	 * eagerly.
	 */
	public static <T> Iterator<T> filterAdapters(Iterator<?> iterator,
			Class<T> clz) {
		// Nothing is adapted until the result is iterated.
		return Iterators.filter(Iterators.transform(iterator, Adaptables
				.adaptFunction(clz)), Predicates.notNull());
	}

	/**
	 * Returns the first count elements of iterable. If iterable does not
	 * contain count elements, returns as many as it does. If iterable is empty
	 * the result is empty.
	 * 
	 * @return iterable if count is greater than or equal to the number of
	 *         elements contained by iterable. The empty iterator if count is
	 *         equal to zero.
	 * @throws IllegalArgumentException
	 *             if count is negative.
	 */
	public static <T> Iterator<T> limit(final Iterator<T> iterator, final int count) {
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		// count 0 yields nothing but still takes one element from the source when first asked.
		return head(iterator, count, false);
	}

	/**
	 * Returns a view of the iterator every element of which does not equal
	 * exclude.
	 */
	public static <T> Iterator<T> excluding(Iterator<T> iterator,
			final Object exclude) {
		// equalTo(null) matches null elements, so a null exclude drops nulls.
		return Iterators.filter(iterator, Predicates.not(Predicates.equalTo(exclude)));
	}

	/**
	 * Returns true if every function applied to elements of iterator returns a
	 * distinct value. Otherwise returns false. The first identical value
	 * returned by function will cause this method to produce false, subsequent
	 * values are not calculated.
	 */
	public static <T> boolean isUnique(Iterator<T> iterator,
			Function<? super T, ?> function) {
		boolean unique = true;
		Set<Object> passed = Sets.newHashSet();
		// Stops at the first repeated value, leaving the source positioned just past the
		// duplicate. Values are compared by equals and hashCode, and two null results count as a
		// repeat. An empty source gives true.
		while (unique && iterator.hasNext()) {
			T it = iterator.next();
			Object converted = function.apply(it);
			unique = passed.add(converted);
		}
		return unique;
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that equals stop.
	 */
	public static <T> Iterator<T> head(final Iterator<? extends T> iterator, final T stop, final boolean inclusive) {
		return head(iterator, Predicates.equalTo(stop), inclusive);
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that is an instance of
	 * stop.
	 */
	public static <T> Iterator<T> head(final Iterator<? extends T> iterator, final Class<? extends T> stop, final boolean inclusive) {
		return head(iterator, Predicates.instanceOf(stop), inclusive);
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, at most stop elements.
	 */
	public static <T> Iterator<T> head(final Iterator<? extends T> iterator, final int stop, final boolean inclusive) {
		// A negative stop means no limit, and every element of the source is passed through.
		if (stop < 0) {
			// It's invalid to optionally skip
			// an immaginary last element.
			return new AbstractIterator<T>() {

				@Override
				protected T computeNext() {
					return iterator.hasNext() ? iterator.next() : endOfData();
				}
				
			};
		}
		return new AbstractIterator<T>() {
			/**
			 * Field index counts the number of elements emitted so far. It's
			 * only incremented once computeNext() has decided to return the
			 * element. Therefore when index is evaluated against stop, it
			 * represents the number of elements we've already emitted.
			 */
			int index = 0;
			
			@Override
			protected T computeNext() {
				// With inclusive false, the element at position stop is pulled from the source and
				// then dropped, so the source ends up one element past what was emitted. Example:
				// stop 2 on a, b, c, d emits a, b and consumes c. With inclusive true it emits a,
				// b, c.
				if (index <= stop && iterator.hasNext()) {
					T element = iterator.next();
					if (index != stop || inclusive) {
						index++;
						return element;
					}
				}
				return endOfData();
			}
			
		};
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that matches stop.
	 */
	public static <T> Iterator<T> head(final Iterator<? extends T> iterator, final Predicate<? super T> stop, final boolean inclusive) {
		return new AbstractIterator<T>() {
			boolean done = false;
			
			@Override
			protected T computeNext() {
				if (done || !iterator.hasNext()) {
					return endOfData();
				}
				T element = iterator.next();
				// The matching element is consumed either way. After an inclusive match, done
				// makes the next call end the sequence.
				if (stop.apply(element)) {
					if (inclusive) {
						done = true;
					} else {
						return endOfData();
					}
				}
				return element;
			}
			
		};
	}

	/**
	 * Returns an iterator starting at the first element that matches start and
	 * /including element/, continuing until the end of iter.
	 */
	public static <T> Iterator<T> tail(final Iterator<? extends T> iterator,
			final T start, final boolean inclusive) {
		return tail(iterator, Predicates.equalTo(start), inclusive);
	}

	/**
	 * Returns an iterator starting at the first element that is an instance of
	 * clz and /including element/, continuing until the end of iter.
	 */
	public static <T> Iterator<T> tail(final Iterator<? extends T> iterator,
			final Class<? extends T> start, final boolean inclusive) {
		return tail(iterator, Predicates.instanceOf(start), inclusive);
	}

	/**
	 * Returns an iterator starting at the first eleemnt that is the start of a
	 * sequence of start + 1, items and continuing until the end of iterable
	 * Optionally including the start element or end element of the sequence.
	 */
	public static <T> Iterator<T> tail(
			final Iterator<? extends T> iterator, final int start,
			final boolean inclusive) {
		// A negative start yields nothing and leaves the source untouched.
		if (start < 0) {
			return Iterators.emptyIterator();
		}
		return new AbstractIterator<T>() {
			boolean firstTime = true;

			@Override
			protected T computeNext() {
				if (firstTime) {
					firstTime = false;
					int index = 0;
					T falsePositive = null;
					// Consumes up to start + 1 elements, and the last one read is the element at
					// position start. Example: start 2 on a, b, c, d, e reads a, b, c, then yields
					// d, e, or c, d, e when inclusive.
					while (index <= start && iterator.hasNext()) {
						falsePositive = iterator.next();
						index++;
					}
					// index only exceeds start when the source had more than start elements.
					// Otherwise the source is exhausted and the result is empty.
					if (index > start && inclusive) {
						return falsePositive;
					}
				}
				return iterator.hasNext() ? iterator.next() : endOfData();
			}
		};
	}

	/**
	 * Returns an iterator starting at the first element that matches start and
	 * /including element/, continuing until the end of iter.
	 */
	public static <T> Iterator<T> tail(final Iterator<? extends T> iterator,
			final Predicate<? super T> start, final boolean inclusive) {
		return new AbstractIterator<T>() {
			boolean firstTime = true;

			@Override
			protected T computeNext() {
				if (firstTime) {
					firstTime = false;
					// Skips elements up to the first match. If nothing matches, the source is
					// drained and the result is empty. Without inclusive, the match itself is
					// dropped and iteration resumes after it.
					while (iterator.hasNext()) {
						T element = iterator.next();
						if (start.apply(element)) {
							if (inclusive) {
								return element;
							}
							break;
						}
					}
				}
				return iterator.hasNext() ? iterator.next() : endOfData();
			}
			
		};
	}

	/**
	 * Returns an array of type T holding all the elements in iterator.
	 */
	public static <T> T[] toArray(Iterator<? extends T> iterator,
			Class<T> clz) {
		return Iterators.toArray(iterator, clz);
	}

	/**
	 * Calls mapper for each element of iterator and flattens the result when
	 * visited. The result of mapper is not computed until the current result
	 * has been iterated.
	 */
	public static <T, U> Iterator<U> collect(
			final Iterator<? extends T> iterator,
			final Function<? super T, ? extends Iterable<? extends U>> mapper) {
		return new AbstractIterator<U>() {
			private Iterator<? extends U> us = Iterators.emptyIterator();

			@Override
			protected U computeNext() {
				// Loops because mapper may return an empty Iterable, which is skipped so
				// computeNext only returns real elements. mapper runs only when the previous
				// result is used up. It must not return null, since iterator() is called on its
				// result.
				while (true) {
					if (us.hasNext()) {
						return us.next();
					}
					if (iterator.hasNext()) {
						Iterable<? extends U> iterable = mapper.apply(iterator.next());
						us = iterable.iterator();
					} else {
						return endOfData();
					}
				}
			}
		};
	}

	/**
	 * Calls block with each element of iterator.
	 */
	public static <T> void apply(final Iterator<? extends T> iterator,
			final Block<? super T> block) {
		while (iterator.hasNext()) { block.apply(iterator.next()); }
	}

	/**
	 * Returns an iterator that walks lst from its last element to its first.
	 */
	public static <T> Iterator<T> reverseIterator(List<T> lst) {
		// Starting the list iterator at size places it after the last element, so an empty list
		// yields nothing. remove deletes the element last returned from lst itself.
		final ListIterator<T> delegate = lst.listIterator(lst.size());
		return new Iterator<T>() {

			public boolean hasNext() {
				return delegate.hasPrevious();
			}

			public T next() {
				return delegate.previous();
			}

			public void remove() {
				delegate.remove();
			}

		};
	}

	/**
	 * Returns an iterator that only contains unique elements of
	 * <code>iterable</code>. The method function is called to <bold>convert</bold> the
	 * element in to a value that can be compared by the equals method.
	 * 
	 * @param <T> the type of <code>iterable</code>
	 * @param iterator the elements to filter
	 * @param unique the transform function
	 * @return a new iterable that returns just the unique values of iterable.
	 */
	public static <T> Iterator<T> unique(final Iterator<T> iterator, final Function<? super T, ?> unique) {
		return new AbstractIterator<T>() {
			private final Set<Object> seen = Sets.newHashSet();

			@Override
			protected T computeNext() {
				while (true) {
					if (iterator.hasNext()) {
						T next = iterator.next();
						// Keeps the first element for each converted value and drops later ones.
						// seen lives as long as this iterator and grows with every distinct value.
						if (seen.add(unique.apply(next))) {
							return next;
						}
					} else {
						return endOfData();
					}
				}
			}

		};
	}

}
