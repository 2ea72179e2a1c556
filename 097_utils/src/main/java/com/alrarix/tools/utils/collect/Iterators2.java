package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Enhancements for any class that is instance of {@link Iterator}.<br/>
 * Relies on <code>Predicate</code>, <code>Function</code> and
 * <code>BinaryFunction</code>. This class has a DSL look.
 */
public class Iterators2 {

	/**
	 * Holds static helpers only and cannot be instantiated.
	 */
	private Iterators2() {
	}

	// /////////// Start of methods from Google Iterators

	public static <T> Iterator<T> unmodifiableIterator(Iterator<? extends T> iterator) {
		return Iterators.unmodifiableIterator(iterator);
	}

	// /////////// End of methods from Google Iterators

	/**
	 * Works similar to <code>Iterable.inject</code> found in the Smalltalk
	 * environment or similar to <code>Collection.inject</code> found in Ruby or
	 * similar to <code>foldLeft</code> or <code>reduce</code> done in
	 * functional programming. <br/>
	 * As the actual iterable height/size is unknown, you will be responsible
	 * for determining a proper collector/accumulator.
	 * 
	 * @param <T>
	 *            Injectable's, collectors/accumulator's type
	 * @param <F>
	 *            selected functional-term, component type on which to iterate
	 * @param initialValue
	 *            starting or initial value, which usually is an empty T object
	 * @param into
	 *            the iterator to work on
	 * @param func
	 *            the function, which accumulates all items in `into' into T and
	 *            has 2 arguments. First is the initial value, the second is next
	 *            value of operation
	 * @return T the accumulated result
	 **/
	public static <T, F> T inject(T initialValue, Iterator<F> into, BinaryFunction<? super T, ? super F, ? extends T> func) {
		// An empty iterator returns initialValue unchanged. func may change the accumulator and
		// return that same object, as the builders in Maps2 and Multimaps2 do.
		T result = initialValue;
		while (into.hasNext()) {
			result = func.apply(result, into.next());
		}
		return result;
	}

	/**
	 * Transforms the elements yielded by an iterator using the supplied
	 * function, binding a constant value to the function's first argument.
	 * 
	 */
	public static <C, F, T> Iterator<T> transform(C constant, Iterator<F> iterator, BinaryFunction<? super C, ? super F, ? extends T> func) {
		// The constant goes to the function's first argument and each element to the second.
		return Iterators.transform(iterator, BinaryFunctions.constant(constant, func));
	}

	/**
	 * Transforms the elements yielded by an iterator using the supplied
	 * function, binding a constant to the function's second argument.
	 * 
	 */
	public static <F, C, T> Iterator<T> transform(Iterator<F> iterator, C constant, BinaryFunction<? super F, ? super C, ? extends T> func) {
		// Each element goes to the function's first argument and the constant to the second.
		return Iterators.transform(iterator, BinaryFunctions.constant(func, constant));
	}

	/**
	 * Find first instance matching a specific type from instance list type
	 **/
	@SuppressWarnings("unchecked")
	public static <T> T any(Iterator<?> iterator, Class<T> type) {
		// The cast holds because an instanceOf predicate only matches non-null instances of type.
		// Null is returned when nothing matches.
		return (T) any(iterator, Predicates.instanceOf(type));
	}

	/**
	 * Find first match using a predicate
	 **/
	public static <T> T any(Iterator<T> iterator, Predicate<? super T> predicate) {
		// Reads elements up to and including the first match, and leaves the rest in the iterator.
		// A null result means either that nothing matched or that a null element matched.
		while (iterator.hasNext()) {
			T next = iterator.next();
			if (predicate.apply(next)) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Find first match using a predicate and using a Function to apply to the
	 * set of values if there are more than one
	 **/
	public static <T> T any(Iterator<T> iterator, Predicate<? super T> predicate, Function<? super Iterable<T>, ? extends T> manyCase) {
		// Unlike the two-argument form, this drains the whole iterator, because it must count the
		// matches.
		if (manyCase == null) {
			manyCase = Functions2.first();
		}
		List<T> matches = Lists.newArrayList(Iterators.filter(iterator, predicate));
		switch (matches.size()) {
		case 0:
			return null;
		case 1:
			return matches.get(0);
		default:
			// manyCase is only called when there are two or more matches.
			return manyCase.apply(matches);
		}
	}

	/**
	 * Does any item in iterator return true for predicate
	 **/
	public static <T> boolean exists(Iterator<T> iterator, Predicate<? super T> predicate) {
		return Iterators.any(iterator, predicate);
	}

	/**
	 * Does all items in iterator, return true for test
	 **/
	public static <T> boolean forAll(Iterator<T> iterator, Predicate<? super T> predicate) {
		return Iterators.all(iterator, predicate);
	}

	/**
	 * @param iterator
	 *            iterator to limit
	 * @param count
	 *            maximum size of the returned iterator
	 * @return an iterator over no more than the first count elements of the
	 *         iterator passed
	 */
	public static <T> Iterator<T> limit(Iterator<T> iterator, int count) {
		// A count of 0 is accepted and yields nothing.
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		// This is a non-inclusive head at index count. If the source has more elements, the
		// element at position count is read and dropped, so the source moves on by count + 1.
		return head(iterator, count, false);
	}

	/**
	 * @param iterator
	 *            the iterator to exclude from
	 * @param object
	 *            the object to exclude
	 * @return an iterator over elements excluding the specified value
	 */
	public static <T> Iterator<T> excluding(Iterator<T> iterator, Object object) {
		return Iterators.filter(iterator, Predicates.not(Predicates.equalTo(object)));
	}

	/**
	 * @param iterator
	 *            the iterator to test for uniqueness
	 * @return true if the iterator contains no duplicate elements, false
	 *         otherwise
	 */
	public static <T> boolean isUnique(Iterator<T> iterator, Function<? super T, ?> function) {
		// Uniqueness is judged on the function's results, not on the elements. An empty iterator
		// counts as unique.
		boolean result = true;
		Set<Object> seen = Sets.newHashSet();
		// Stops at the first repeated key and leaves the rest of the iterator unread.
		for (; result && iterator.hasNext();) {
			T next = iterator.next();
			result = seen.add(function.apply(next));
		}
		return result;
	}

	/**
	 * @param iterator
	 *            the iterator to return a head view of
	 * @param element
	 *            the element that marks the tail of the iterator
	 * @param inclusive
	 *            if true, the stopping element is returned as the last element
	 *            of the returned iterator.
	 * @return a head view of an iterator, stopping at an element
	 */
	public static <T> Iterator<T> head(Iterator<? extends T> iterator, T element, boolean inclusive) {
		return head(iterator, Predicates.equalTo(element), inclusive);
	}

	/**
	 * @param iterator
	 *            the iterator to return a head view of
	 * @param stopType
	 *            stop at elements where instanceof returns true for this class
	 * @param inclusive
	 *            if true, the stopping element is returned as the last element
	 *            of the returned iterator.
	 * @return a head view of an iterator, stopping at an element type. element
	 *         of the returned iterator.
	 */
	public static <T> Iterator<T> head(Iterator<? extends T> iterator, Class<? extends T> stopType, boolean inclusive) {
		return head(iterator, Predicates.instanceOf(stopType), inclusive);
	}

	/**
	 * @param iterator
	 *            the iterator to return a head view of
	 * @param stop
	 *            index on which to stop, for example 2 returns first 2
	 *            elements. so when 2 -&gt; [0], [1] are added to the returned
	 *            iterator
	 * @param inclusive
	 *            if true, the stopping element is returned as the last element
	 *            of the returned iterator.
	 * @return a head view of an iterator, stopping at an ordinal
	 */
	public static <T> Iterator<T> head(final Iterator<? extends T> iterator, final int stop, final boolean inclusive) {
		// A negative stop means no limit, and every element passes through.
		if (stop < 0) {
			return new AbstractIterator<T>() {
				@Override
				protected T computeNext() {
					return iterator.hasNext() ? iterator.next() : endOfData();
				}
			};
		} else {
			return new AbstractIterator<T>() {
				// index counts the elements returned so far. It is also the position of the next
				// source element.
				int index = 0;

				@Override
				protected T computeNext() {
					if (index <= stop && iterator.hasNext()) {
						T next = iterator.next();
						// Example with stop 2: non-inclusive yields [0] and [1], and reads then
						// drops [2]. Inclusive yields [0], [1] and [2].
						if (index == stop && !inclusive) {
							return endOfData();
						}
						index++;
						return next;
					} else {
						return endOfData();
					}
				}
			};
		}
	}

	/**
	 * @param iterator
	 *            the iterator to return a head view of
	 * @param stop
	 *            stop node, stop it if <code>predicate.apply()</code> returns
	 *            <code>true</code>. node remove strategy as above.
	 * @param inclusive
	 *            if true, the stopping element is returned as the last element
	 *            of the returned iterator.
	 * @return a head view of an iterator, stopping with the first element that
	 *         satisfies the predicate
	 */
	public static <T> Iterator<T> head(Iterator<? extends T> iterator, final Predicate<? super T> stop, final boolean inclusive) {
		return new AbstractIterator<T>() {
			// Set once the inclusive stop element has been returned, so the next call ends the
			// iteration.
			boolean done = false;

			@Override
			protected T computeNext() {
				if (!done && iterator.hasNext()) {
					T next = iterator.next();
					if (stop.apply(next)) {
						// The non-inclusive stop element is taken from the source and thrown away.
						if (!inclusive) {
							return endOfData();
						} else {
							done = true;
						}
					}
					return next;
				} else {
					return endOfData();
				}
			}
		};
	}

	/**
	 * See {@link #head(Iterator, Predicate, boolean)}
	 */
	public static <T> Iterator<T> tail(Iterator<? extends T> iterator, T element, boolean inclusive) {
		return tail(iterator, Predicates.equalTo(element), inclusive);
	}

	/**
	 * See {@link #head(Iterator, Class, boolean)}
	 */
	public static <T> Iterator<T> tail(Iterator<? extends T> iterator, Class<? extends T> startType, boolean inclusive) {
		return tail(iterator, Predicates.instanceOf(startType), inclusive);
	}

	/**
	 * See {@link #head(Iterator, int, boolean)}
	 */
	public static <T> Iterator<T> tail(Iterator<? extends T> iterator, final int start, final boolean inclusive) {
		// A negative start yields nothing. This differs from head, where a negative stop keeps
		// everything.
		if (start < 0) {
			return Iterators.emptyIterator();
		} else {
			return new AbstractIterator<T>() {
				boolean firstTime = true;

				@Override
				protected T computeNext() {
					// The skipping happens on the first call to computeNext, not when the iterator
					// is built.
					if (firstTime) {
						firstTime = false;
						T next = null;
						int i = 0;
						// Reads elements [0] through [start], start + 1 elements in all. Example
						// with start 2: non-inclusive yields from [3] on, and inclusive yields
						// from [2] on.
						while (i <= start && iterator.hasNext()) {
							next = iterator.next();
							i++;
						}
						// i > start holds only when element [start] exists. A shorter source gives
						// an empty result.
						if (i > start && inclusive) {
							return next;
						}
					}
					if (iterator.hasNext()) {
						return iterator.next();
					} else {
						return endOfData();
					}
				}
			};
		}
	}

	/**
	 * See {@link #head(Iterator, Predicate, boolean)}
	 */
	public static <T> Iterator<T> tail(Iterator<? extends T> iterator, final Predicate<? super T> start, final boolean inclusive) {
		return new AbstractIterator<T>() {
			boolean firstTime = true;

			@SuppressWarnings("unchecked")
			@Override
			protected T computeNext() {
				// Skips up to and including the first match. If nothing matches, the source is
				// drained and the result is empty.
				if (firstTime) {
					firstTime = false;
					while (iterator.hasNext()) {
						T next = iterator.next();
						if (start.apply(next)) {
							if (inclusive) {
								return next;
							}
							break;
						}
					}
				}
				if (iterator.hasNext()) {
					return iterator.next();
				} else {
					return endOfData();
				}
			}
		};
	}

	/**
	 * obtains an array of the elements in this iterator
	 * 
	 * @param iterator
	 * @param type
	 */
	public static <T> T[] toArray(Iterator<? extends T> iterator, Class<T> type) {
		return Iterators.toArray(iterator, type);
	}

	/**
	 * Like collect in Smalltalk. The function returns an iterable.
	 * 
	 * @param iterator
	 * @param function
	 */
	public static <T, U> Iterator<U> collect(final Iterator<? extends T> iterator, final Function<? super T, ? extends Iterable<? extends U>> function) {
		return new AbstractIterator<U>() {
			private Iterator<? extends U> us = Iterators.emptyIterator();

			@Override
			protected U computeNext() {
				while (true) {
					// The loop skips inner iterables that are empty instead of ending the
					// iteration at them.
					if (us.hasNext()) return us.next();
					if (!iterator.hasNext()) return endOfData();
					us = function.apply(iterator.next()).iterator();
				}
			}
		};
	}

	/**
	 * Applies a block function to all values from iterator.
	 * 
	 * @param <T>
	 * @param iterator
	 * @param block
	 */
	public static <T> void apply(Iterator<? extends T> iterator, Block<? super T> block) {
		while (iterator.hasNext()) {
			block.apply(iterator.next());
		}
	}

	/**
	 * get reverse iterator from a list, calls ListIterator.previous()
	 * 
	 * @param <T>
	 * @param list
	 */
	public static <T> Iterator<T> reverseIterator(List<T> list) {
		// Starts after the last element, so the first previous() returns the last element.
		final ListIterator<T> delegate = list.listIterator(list.size());
		return new Iterator<T>() {

			public boolean hasNext() {
				return delegate.hasPrevious();
			}

			public T next() {
				return delegate.previous();
			}

			public void remove() {
				// Removes the element last returned from the list itself.
				delegate.remove();
			}
		};
	}
}
