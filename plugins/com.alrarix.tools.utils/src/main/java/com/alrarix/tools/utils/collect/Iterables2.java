package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.Adaptables;

import java.util.Iterator;

/**
 * Some utility methods for dealing with Iterables.
 */
public class Iterables2 {

	/**
	 * Cannot be instantiated
	 */
	private Iterables2() {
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
	 *            the Iterable object to read elements from
	 * @param func
	 *            the function to invoke passing the current element
	 * @return the last value returned by func
	 */
	public static <T, F> T inject(T start, Iterable<? extends F> from,
			BinaryFunction<? super T, ? super F, ? extends T> func) {
		// An empty iterable returns start unchanged.
		return Iterators2.inject(start, from.iterator(), func);
	}

	/**
	 * The semantics of Guava's Iterables.transform except the function accepts
	 * C as the first argument and F as the second. The Iterable result would
	 * not compute all elements eagerly.
	 */
	public static <C, F, T> Iterable<T> transform(final C constant,
			Iterable<F> iterable, BinaryFunction<? super C, ? super F, ? extends T> func) {
		// func is applied on each pass over the result, not cached.
		return Iterables.transform(
				iterable, BinaryFunctions.constant(constant, func));
	}

	/**
	 * The semantics of Guava's Iterables.transform except the function accepts
	 * F as the first argument and C as the second. The Iterable result would
	 * not compute all elements eagerly.
	 */
	public static <F, C, T> Iterable<T> transform(
			Iterable<F> iterable, final C constant, BinaryFunction<? super F, ? super C, ? extends T> func) {
		return Iterables.transform(
				iterable, BinaryFunctions.constant(func, constant));
	}

	/**
	 * Provides the cartesian product of two Iterables, that is, the function
	 * applied to each pair (f, g) where f is from iterable1, and g is from
	 * iterable2. The semantics of Iterables.transform are maintained.
	 */
	public static <F, G, T> Iterable<T> transform(Iterable<F> iterable1, final Iterable<G> iterable2,
			final BinaryFunction<? super F, ? super G, ? extends T> func) {
		// Each element f of iterable1 is paired with every element of iterable2, so iterable2 is
		// iterated once per element of iterable1 and must support repeated iteration. from is not
		// an Iterable, so this resolves to the constant-first transform and func gets (f, g).
		// Example: a, b with 1, 2 gives func(a,1), func(a,2), func(b,1), func(b,2).
		return collect(iterable1, new Function<F, Iterable<T>>() {

			public Iterable<T> apply(final F from) {
				return transform(from, iterable2, func);
			}

		});
	}

	/**
	 * Returns the first element of iterable that is an instance of clz.
	 * Otherwise returns null.
	 */
	public static <T> T any(Iterable<?> iterable, Class<T> clz) {
		return Iterators2.any(iterable.iterator(), clz);
	}

	/**
	 * Returns the first non null object in iterable adapted to clz. Otherwise
	 * returns null.
	 */
	public static <T> T anyAdapter(Iterable<?> iterable, Class<T> clz) {
		// Adaptation is lazy, so elements after the first one that adapts are never adapted.
		// Elements that adapt to null are skipped.
		return any(Iterables.transform(iterable, Adaptables.adaptFunction(clz)),
				Predicates.notNull());
	}

	/**
	 * Returns the first element of iterable that applies to predicate.
	 * Otherwise returns null.
	 */
	public static <T> T any(Iterable<T> iterable, Predicate<? super T> predicate) {
		return Iterators2.any(iterable.iterator(), predicate);
	}

	/**
	 * Returns the only element of this iterable that matches the predicate. If
	 * the iterable does not contain any elements that match, return null. If
	 * more than one element matches, nonUnique is called to compute the value
	 * to return.
	 * 
	 * @param <T>
	 *            the type of iterable
	 * @param iterable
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
	public static <T> T any(Iterable<T> iterable, Predicate<? super T> predicate, Function<? super Iterable<T>, ? extends T> nonUnique) {
		// A null nonUnique falls back to Functions2.first(), so more than one match never reaches
		// a null function.
		if (nonUnique == null) {
			nonUnique = Functions2.first();
		}
		Iterable<T> matches = Iterables.filter(iterable, predicate);
		// The filtered view is lazy. size walks the whole iterable, get walks it again, and
		// nonUnique receives the same view. So predicate runs again on every pass and must give
		// the same answer each time, and iterable must support repeated iteration.
		switch (Iterables.size(matches)) {
		case 0:
			return null;
		case 1:
			return Iterables.get(matches, 0);
		default:
			return nonUnique.apply(matches);
		}
	}

	/**
	 * Returns true if some element in iterable applies to predicate.
	 */
	public static <T> boolean exists(Iterable<T> iterable,
			Predicate<? super T> predicate) {
		// Stops at the first match; an empty iterable gives false.
		return Iterables.any(iterable, predicate);
	}

	/**
	 * Returns true if every element in iterable applies to predicate.
	 */
	public static <T> boolean forAll(Iterable<T> iterable,
			Predicate<? super T> predicate) {
		// An empty iterable gives true.
		return Iterables.all(iterable, predicate);
	}

	/**
	 * Returns a filtered iterable of not null objects adapted to clz. If iter
	 * does not contain any elements the result is empty. If any of the elements
	 * of iter is null the result is unspecified. The result is not computed
	 * eagerly.
	 */
	public static <T> Iterable<T> filterAdapters(Iterable<?> iterable,
			final Class<T> clz) {
		// Adaptation runs again on every pass over the result.
		return Iterables.filter(Iterables.transform(iterable, Adaptables.adaptFunction(clz)),
				Predicates.notNull());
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
	public static <T> Iterable<T> limit(final Iterable<T> iterable,
			final int count) {
		// count is checked when limit is called, not when the result is iterated.
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// Each call wraps a fresh iterator of iterable, so the result can be iterated many
				// times.
				return Iterators2.limit(iterable.iterator(), count);
			}

		};
	}

	/**
	 * Returns a view of the iterator every element of which does not equal
	 * exclude.
	 */
	public static <T> Iterable<T> excluding(Iterable<T> iterable,
			final Object exclude) {
		// equalTo(null) matches nulls, so a null exclude removes null elements.
		return Iterables.filter(iterable, Predicates.not(Predicates.equalTo(exclude)));
	}

	/**
	 * Returns true if every function applied to elements of iterator returns a
	 * distinct value. Otherwise returns false. The first identical value
	 * returned by function will cause this method to produce false, subsequent
	 * values are not calculated.
	 */
	public static <T> boolean isUnique(Iterable<T> iterable, Function<? super T, ?> function) {
		// An empty iterable gives true.
		return Iterators2.isUnique(iterable.iterator(), function);
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that matches stop.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable,
			final T stop, final boolean inclusive) {
		// A null stop ends at the first null element.
		return head(iterable, Predicates.equalTo(stop), inclusive);
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that is an instance of
	 * stop.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable,
			final Class<? extends T> stop, final boolean inclusive) {
		return head(iterable, Predicates.instanceOf(stop), inclusive);
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, at most stop elements.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable,
			final int stop, final boolean inclusive) {
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// stop is a count here. With inclusive false the first stop elements are returned,
				// and with true stop + 1. A negative stop returns everything. Example: stop 2 on
				// a, b, c, d gives a, b, or a, b, c.
				return Iterators2.head(iterable.iterator(), stop, inclusive);
			}

		};
	}

	/**
	 * Returns an iterator starting at the beginning of iterable and continuing
	 * until, and optionally including, the first element that matches stop.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable,
			final Predicate<? super T> stop, final boolean inclusive) {
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// Elements are returned up to the first match, and the match itself only when
				// inclusive. If nothing matches, all elements are returned.
				return Iterators2.head(iterable.iterator(), stop, inclusive);
			}

		};
	}

	/**
	 * Returns an iterator starting at the first element that matches start and
	 * /including element/, continuing until the end of iter.
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
			final T start, final boolean inclusive) {
		return tail(iterable, Predicates.equalTo(start), inclusive);
	}

	/**
	 * Returns an iterator starting at the first element that is an instance of
	 * clz and /including element/, continuing until the end of iter.
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
			final Class<? extends T> start, final boolean inclusive) {
		return tail(iterable, Predicates.instanceOf(start), inclusive);
	}

	/**
	 * Returns an iterator starting at the first element that matches start and
	 * /including element/, continuing until the end of iter.
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
			final Predicate<? super T> start, final boolean inclusive) {
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// If nothing matches, the result is empty.
				return Iterators2.tail(iterable.iterator(), start, inclusive);
			}

		};
	}

	/**
	 * Returns an iterator starting at the first eleemnt that is the start of a
	 * sequence of start + 1, items and continuing until the end of iterable
	 * Optionally including the start element or end element of the sequence.
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
			final int start, final boolean inclusive) {
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// A negative start gives an empty result. Otherwise the elements before position
				// start are skipped, and the one at start is kept only when inclusive. Example:
				// start 2 on a, b, c, d gives d, or c, d when inclusive.
				return Iterators2.tail(iterable.iterator(), start, inclusive);
			}

		};
	}

	/**
	 * Returns an array of type T holding all the elements in iterable.
	 */
	public static <T> T[] toArray(Iterable<? extends T> iterable, Class<T> clz) {
		// Copies eagerly; the array length equals the number of elements.
		return Iterables.toArray(iterable, clz);
	}

	/**
	 * Calls mapper for each element of iterable and flattens the result when
	 * visited. The semantics are the same as iterators collect method.
	 */
	public static <T, U> Iterable<U> collect(final Iterable<? extends T> iterable,
			final Function<? super T, ? extends Iterable<? extends U>> mapper) {
		return new Iterable<U>() {
			
			public Iterator<U> iterator() {
				// mapper is called only as iteration reaches each element, and again on every
				// pass.
				return Iterators2.collect(iterable.iterator(), mapper);
			}
			
		};
	}

	/**
	 * The obvious combination of collect(Iterable<? extends Iterable<? extends
	 * T>>, Function<? super Iterable<? extends T>, Iterable<? extends T>>).
	 */
	public static <F, G, T> Iterable<T> collect(Iterable<F> i1, Iterable<G> i2, BinaryFunction<? super F, ? super G, ? extends Iterable<? extends T>> f) {
		// transform yields one Iterable per pair, and identity then flattens them in pair order.
		// Example: a, b with 1, 2 concatenates f(a,1), f(a,2), f(b,1), f(b,2).
		return collect(transform(i1, i2, f), Functions.<Iterable<? extends T>>identity());
	}

	/**
	 * Calls <code>block</code> for each element of <code>iterable</code>.
	 */
	public static <T> void apply(Iterable<? extends T> iterable, Block<? super T> block) {
		// Runs eagerly, in iteration order.
		Iterators2.apply(iterable.iterator(), block);
	}

	/**
	 * Returns an iterator that only contains unique elements of
	 * <code>iterable</code>. The method function is called to <bold>convert</bold> the
	 * element in to a value that can be compared by the equals method.
	 * 
	 * @param <T> the type of <code>iterable</code>
	 * @param iterable the elements to filter
	 * @param function the transform function
	 * @return a new iterable that returns just the unique values of iterable.
	 */
	public static <T> Iterable<T> unique(final Iterable<T> iterable, final Function<? super T, ?> function) {
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				// Each iterator gets its own set of seen values, so every pass starts fresh and
				// keeps the first element for each converted value.
				return Iterators2.unique(iterable.iterator(), function);
			}
			
		};
	}


	/**
	 * Returns an unmodifiable view of the given iterable: its iterator rejects remove; the
	 * elements are not copied.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> unmodifiableIterable(Iterable<? extends T> iterable) {
		return Iterables.unmodifiableIterable((Iterable<T>) iterable);
	}
}
