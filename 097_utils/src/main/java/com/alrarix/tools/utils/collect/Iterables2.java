package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.Iterator;

/**
 * Abstract factory utility class for {@link Iterable}s.
 * 
 */
public class Iterables2 {

	private Iterables2() {
		// This class is only required as a static factory.
	}

	/**
	 * The view's iterator rejects remove; the elements are not copied.
	 */
	public static <T> Iterable<T> unmodifiableIterable(Iterable<? extends T> iterable) {
		return Iterables.unmodifiableIterable(iterable);
	}
	
	/**
	 * Applies {@link Iterators2#inject(Object, Iterator, BinaryFunction)} to
	 * the iterator of <code>into</code>.
	 * 
	 * @param initialValue the initial accumulated value for the cumulative
	 *                         application of <code>func</code>.
	 * @param into the elements to inject into the accumulated value.
	 * @param func the injection function, which is a combining method of T-F tuples.
	 * @return the accumulated value after injecting all elements of
	 *              <code>into</code>.
	 * 
	 * @see Functions2#injector(BinaryFunction)
	 * @see Functions2#injector(Object, BinaryFunction)
	 * @see Functions2#injector(com.google.common.base.Supplier, BinaryFunction)
	 */
	public static <T, F> T inject(T initialValue, Iterable<? extends F> into,
		final BinaryFunction<? super T,? super F,? extends T> func) {
		// One iterator is taken and consumed to its end.
		return Iterators2.inject(initialValue, into.iterator(), func);
	}
	
	/**
	 * Transforms each element of <code>iterable</code> with the <i>binary</i>
	 * function <code>func</code>, whose first argument is bound to
	 * <code>constant</code>.
	 * 
	 * @param constant the value bound to the first argument of <code>func</code>.
	 * @param iterable the elements supplied as the second argument of
	 *                           <code>func</code>.
	 * @param func the binary function to apply to each element.
	 * @return a transformation of an iterable using a bound value.
	 * 
	 * @see BinaryFunctions#constant(Object, BinaryFunction)
	 */
	public static <C, F, T> Iterable<T> transform(C constant, Iterable<F> iterable,
		BinaryFunction<? super C,? super F,? extends T> func) {
		// A lazy view: func is applied to constant and the element each time an element is read.
		return Iterables.transform(iterable, BinaryFunctions.constant(constant, func));
	}
	
	/**
	 * Transforms each element of <code>iterable</code> with the <i>binary</i>
	 * function <code>func</code>, whose second argument is bound to
	 * <code>constant</code>.
	 * 
	 * @param iterable the elements supplied as the first argument of
	 *                           <code>func</code>.
	 * @param constant the value bound to the second argument of <code>func</code>.
	 * @param func the binary function to apply to each element.
	 * @return a transformation of an iterable using a bound value.
	 * 
	 * @see BinaryFunctions#constant(BinaryFunction, Object)
	 */
	public static <F, C, T> Iterable<T> transform(Iterable<F> iterable, C constant,
		BinaryFunction<? super F,? super C,? extends T> func) {
		// Same as above, with the constant as the second operand.
		return Iterables.transform(iterable, BinaryFunctions.constant(func, constant));
	}
	
	/**
	 * Evaluates the <i>binary</i> function <code>func</code> on every pair of
	 * an element of <code>iterable1</code> with an element of
	 * <code>iterable2</code>. For each element of <code>iterable1</code>, in
	 * order, the results for all elements of <code>iterable2</code> follow.
	 * 
	 * @param <F> the first operand argument type.
	 * @param <G> the second operand argument type.
	 * @param <T> the result type of each pair of elements.
	 * @param iterable1 the elements supplied as the first argument of
	 *                           <code>func</code>.
	 * @param iterable2 the elements supplied as the second argument of
	 *                           <code>func</code>.
	 * @param func the binary function to apply to each pair of elements in the
	 *                           specified iterables.
	 * @return an {@link Iterable} in which the results are lazily evaluated on
	 *              its iterators.
	 */
	public static <F,G,T> Iterable<T> transform(
		Iterable<F> iterable1, final Iterable<G> iterable2,
		final BinaryFunction<? super F,? super G,? extends T> func) {
		// For each element of iterable1 a fresh pass over iterable2 is made, so iterable2 must be
		// re-iterable and is walked once per element. Nothing is computed until iteration. With
		// [a, b] and [1, 2] the results are f(a,1), f(a,2), f(b,1), f(b,2): n times m values.
		return collect(iterable1, new Function<F,Iterable<T>>() {
			public Iterable<T> apply(F from) {
				return transform(from, iterable2, func);
			}
		});
	}
	
	/**
	 * Returns any element of an iterator that matches a <code>type</code>
	 * specification.
	 * 
	 * @param T the type of iterable element.
	 * @param type the element type to extract.
	 * @return the first {@link Iterator} element that matches the input type, if
	 *           there is one, or <code>null</code> otherwise.
	 * 
	 * @see #any(Iterable, Predicate)
	 */
	public static <T> T any(Iterable<?> iterable, Class<T> type) {
		// Consumes the iterator only up to the first match.
		return Iterators2.any(iterable.iterator(), type);
	}
	
	/**
	 * Returns any element of an iterator that matches a <code>predicate</code>
	 * specification.
	 * 
	 * @param T the type of iterable element.
	 * @param predicate the predicate for eligible elements.
	 * @return the first {@link Iterator} element that matches the
	 *            <code>predicate</code>,or <code>null</code> otherwise.
	 * 
	 * @see Iterators2#any(Iterator, Predicate)
	 */
	public static <T> T any(Iterable<T> iterable, Predicate<? super T> predicate) {
		return Iterators2.any(iterable.iterator(), predicate);
	}
	
	/**
	 * Returns a single value from <code>iterable</code> which is conditioned by a
	 * predicate and programmatically defined in the case of multiple matches.
	 * If no element matches, <code>null</code> is returned; if exactly one
	 * matches, it is returned; otherwise <code>manyCase</code> is applied to
	 * the matching elements.
	 * 
	 * @param T              the type of iterable element.
	 * @param iterable       the iterable elements to extract from.
	 * @param predicate      the predicate that extracted elements must satisfy.
	 * @param manyCase       the function that is applied when there are multiple
	 *                       matches of the <code>predicate</code>, or
	 *                       <code>null</code> to indicate that the
	 *                       <code>Functions2#first()</code> function should be
	 *                       used.
	 * @return the selected matching element, or <code>null</code>
	 *         if none match the <code>predicate</code>.
	 * 
	 * @see #any(Iterable, Predicate)
	 * @see #any(Iterable, Class)
	 * @see Functions2#first()
	 */
	public static <T> T any(Iterable<T> iterable, Predicate<? super T> predicate,
			Function<? super Iterable<T>, ? extends T> manyCase) {
		// A null manyCase falls back to first(), so several matches yield the earliest one.
		if (manyCase == null) {
			manyCase = Functions2.first();
		}
		// filter returns a lazy view and size walks all of it; get and manyCase walk it again, so
		// the predicate runs more than once per element and must give the same answer each time.
		Iterable<T> matches = Iterables.filter(iterable, predicate);
		switch (Iterables.size(matches)) {
		case 0:
			return null;
		case 1:
			// A single match that is itself null also gives null, the same result as no match.
			return Iterables.get(matches, 0);
		default:
			return manyCase.apply(matches);
		}
	}
	
	/**
	 * Returns true if there is at least one element in <code>iterable</code>
	 * matched by <code>predicate</code>.
	 * 
	 * @param T the element type of the Iterable.
	 * @param iterable the Iterable being interrogated.
	 * @param predicate the Predicate used for the validation.
	 * @return true if <code>predicate</code> holds for any element in
	 *              <code>iterable</code>.
	 */
	public static <T> boolean exists(Iterable<T> iterable, Predicate<? super T> predicate) {
		// An empty iterable gives false; evaluation stops at the first match.
		return Iterables.any(iterable, predicate);
	}
	
	/**
	 * Returns true if all elements in <code>iterable</code> matched by
	 * <code>predicate</code>.
	 * 
	 * @param T the element type of the Iterable.
	 * @param iterable the Iterable being interrogated.
	 * @param predicate the Predicate used for the validation.
	 * @return true if <code>predicate</code> holds for all elements in
	 *              <code>iterable</code>.
	 */
	public static <T> boolean forAll(Iterable<T> iterable, Predicate<? super T> predicate) {
		// An empty iterable gives true; evaluation stops at the first element that fails.
		return Iterables.all(iterable, predicate);
	}
	
	/**
	 * Returns an iterable over no more than <code>count</code> elements of the
	 * specified iterable, obtained by iterating from the beginning of
	 * <code>iterable</code>.
	 * 
	 * @param iterable the underlying iterable to extract elements from.
	 * @param count    the number of elements to extract from the start of the
	 *                       iterable; must not be negative.
	 * @return a new iterable whose {@link Iterable#iterator()} includes the first
	 *              <code>count</code> elements of <code>iterable</code>.
	 */
	public static <T> Iterable<T> limit(final Iterable<T> iterable, final int count) {
		// Checked eagerly so a bad count fails here, not at the first iteration; zero gives an
		// empty iterable.
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				// Each iterator() call starts a new limit over a fresh iterator of the source.
				return Iterators2.limit(iterable.iterator(), count);
			}
		};
	}
	
	/**
	 * Return an Iterable of the elements of an existing iterable without any
	 * occurrence of the specified object.
	 * 
	 * @param iterable the Iterable being excised.
	 * @param object   the object to remove.
	 * @return Iterable&lt;T&gt; the results
	 */
	public static <T> Iterable<T> excluding(Iterable<T> iterable, Object object) {
		// Removal is by equals, and a null object removes the null elements. The result is a lazy
		// view over the source.
		return Iterables.filter(iterable, Predicates.not(Predicates.equalTo(object)));
	}
	
	/**
	 * Returns true if and only if all the elements in <code>iterable</code> have
	 * unique return values from the function <code>function</code>.
	 * 
	 * @param iterable the iterable elements to verify.
	 * @param function a function that aids in the equality test of elements in the
	 *                       list.
	 * @return <code>true</code> if and only if all the elements in
	 *         <code>iterable</code> yield distinct values when supplied to the
	 *         function <code>function</code>.
	 */
	public static <T> boolean isUnique(Iterable<T> iterable, Function<? super T,?> function) {
		return Iterators2.isUnique(iterable.iterator(), function);
	}
	
	/**
	 * Generates an iterable whose elements are the elements before the given
	 * element within an underlying iterable.
	 * 
	 * @param <T> the element iteration type.
	 * @param iterable the underlying iterable to select elements from.
	 * @param element the element to stop iteration at (when found).
	 * @param inclusive whether <code>element</code> should also appear in the
	 *                            returned iterable.
	 * 
	 * @see #head(Iterable, Predicate, boolean)
	 */
	public static <T> Iterable<T> head(Iterable<? extends T> iterable, T element,
		boolean inclusive) {
		// Elements are compared with equals; a null element stops at the first null.
		return head(iterable, Predicates.equalTo(element), inclusive);
	}
	
	/**
	 * Generates an iterable whose elements are the elements before the first
	 * element of type <code>stopType</code> within an underlying iterable.
	 * 
	 * @param <T> the element iteration type.
	 * @param iterable the underlying iterable to select elements from.
	 * @param stopType the element type to stop iteration at (when found).
	 * @param inclusive whether the stopping element should also appear in the
	 *                            returned iterable.
	 * 
	 * @see #head(Iterable, Predicate, boolean)
	 * @see Predicates#instanceOf(Class)
	 */
	public static <T> Iterable<T> head(Iterable<? extends T> iterable,
		final Class<? extends T> stopType, boolean inclusive) {
		// Stops at the first element that is an instance of stopType, subclasses included.
		return head(iterable, Predicates.instanceOf(stopType), inclusive);
	}
	
	/**
	 * Returns an iterable over the elements of the specified iterable before
	 * index <code>stop</code> (and optionally the element at index
	 * <code>stop</code> if <code>inclusive</code> is set).
	 * 
	 * @param iterable  the underlying iterable to extract elements from.
	 * @param stop      the index in <code>iterable</code> to stop at.
	 * @param inclusive whether the element at index <code>stop</code> should be
	 *                        included in the iteration.
	 * @return a new iterable whose {@link Iterable#iterator()} includes the
	 *              leading elements of <code>iterable</code>.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable, final int stop,
		final boolean inclusive) {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				// Each iterator() call reads the source afresh, so the result follows its current
				// contents.
				return Iterators2.head(iterable.iterator(), stop, inclusive);
			}
		};
	}
	
	/**
	 * Generates an iterable whose elements are the elements before the first
	 * element matching <code>stop</code> within an underlying iterable.
	 * 
	 * @param <T> the element iteration type.
	 * @param iterable the underlying iterable to select elements from.
	 * @param stop the predicate identifying the element to stop iteration at.
	 * @param inclusive whether the stopping element should also appear in the
	 *                            returned iterable.
	 */
	public static <T> Iterable<T> head(final Iterable<? extends T> iterable,
		final Predicate<? super T> stop, final boolean inclusive) {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				return Iterators2.head(iterable.iterator(), stop, inclusive);
			}
		};
	}
	
	/**
	 * Generates an iterable whose elements are the elements after the given
	 * element within an underlying iterable.
	 * 
	 * @param iterable  the underlying iterable to select elements from.
	 * @param element   the starting element.
	 * @param inclusive if <code>true</code>, iteration also includes
	 *                       <code>element</code>.
	 * 
	 * @see #head(Iterable, Object, boolean)
	 * @see #tail(Iterable, Predicate, boolean)
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
		final T element, final boolean inclusive) {
		return tail(iterable, Predicates.equalTo(element), inclusive);
	}
	
	/**
	 * Generates an iterable whose elements are the elements after the first
	 * element of type <code>startType</code> within an underlying iterable.
	 * 
	 * @param iterable  the underlying iterable to select elements from.
	 * @param startType the element type to start iteration after.
	 * @param inclusive if <code>true</code>, iteration also includes the
	 *                       starting element.
	 * 
	 * @see #tail(Iterable, Predicate, boolean)
	 * @see Predicates#instanceOf(Class)
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
		final Class<? extends T> startType, final boolean inclusive) {
		// Starts after the first instance of startType, subclasses included.
		return tail(iterable, Predicates.instanceOf(startType), inclusive);
	}
	
	/**
	 * Generates an iterable whose elements are the elements after the first
	 * element matching <code>start</code> within an underlying iterable.
	 * 
	 * @param iterable  the underlying iterable to select elements from.
	 * @param start     the predicate identifying the starting element.
	 * @param inclusive if <code>true</code>, iteration also includes the
	 *                       starting element.
	 * 
	 * @see #head(Iterable, Predicate, boolean)
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
		final Predicate<? super T> start, final boolean inclusive) {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				return Iterators2.tail(iterable.iterator(), start, inclusive);
			}
		};
	}
	
	/**
	 * Generates an iterable whose elements are the elements after the given
	 * starting position within an underlying iterable.
	 * 
	 * @param iterable  the underlying iterable to select elements from.
	 * @param start     the starting iterator position.
	 * @param inclusive if <code>true</code>, iteration also includes the
	 *                       element at position <code>start</code>.
	 * 
	 * @see #head(Iterable, int, boolean)
	 */
	public static <T> Iterable<T> tail(final Iterable<? extends T> iterable,
		final int start, final boolean inclusive) {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				return Iterators2.tail(iterable.iterator(), start, inclusive);
			}
		};
	}
	
	/**
	 * Precisely the same as {@link Iterables#toArray(Iterable, Class)} yet
	 * preserving correct element typing.
	 * 
	 * @param type
	 *              the type of element used to provide a proper array type
	 *           signature.
	 * 
	 * @see Iterables#toArray(Iterable, Class)
	 */
	public static <T> T[] toArray(Iterable<? extends T> iterable, Class<T> type) {
		// Always a new array, whose runtime component type is type.
		return Iterables.toArray(iterable, type);
	}
	
	/**
	 * Maps each element of <code>iterable</code> to an iterable and flattens
	 * the results into a single iterable.
	 * 
	 * @param T the element type of the iterable being projected.
	 * @param iterable the iterable elements to project.
	 * @param function the projection function that expands an element into an
	 *                          iterable subset.
	 * @return an {@link Iterable} that aggregates iterated projection of all the
	 *            elements of <code>iterable</code>.
	 */
	public static <T,U> Iterable<U> collect(final Iterable<? extends T> iterable,
		final Function<? super T,? extends Iterable<? extends U>> function) {
		return new Iterable<U>() {
			public Iterator<U> iterator() {
				// function runs lazily as each element is reached, and again on every new
				// iterator.
				return Iterators2.collect(iterable.iterator(), function);
			}
		};
	}
	
	/**
	 * Applies <code>function</code> to every pair of an element of
	 * <code>iterable1</code> with an element of <code>iterable2</code>, as in
	 * {@link #transform(Iterable, Iterable, BinaryFunction)}, and flattens the
	 * resulting iterables into a single iterable.
	 * 
	 * @param iterable1 the elements supplied as the first argument of
	 *                      <code>function</code>.
	 * @param iterable2 the elements supplied as the second argument of
	 *                      <code>function</code>.
	 * @param function  the binary function producing an iterable for each pair.
	 * @return the concatenation of the iterables produced by
	 *            <code>function</code>.
	 */
	public static <F,G,T> Iterable<T> collect(
		Iterable<F> iterable1, Iterable<G> iterable2,
		BinaryFunction<? super F,? super G,? extends Iterable<? extends T>> function) {
		// transform already yields one iterable per pair, so identity serves as the flattening
		// function. If f(a,1) gives [x] and f(a,2) gives [y, z], the result continues x, y, z.
		return collect(transform(iterable1, iterable2, function),
			Functions.<Iterable<? extends T>>identity());
	}
	
	/**
	 * For side-effect on the <code>block</code>'s application to the iterable's
	 * elements.
	 * 
	 * @param T the iterated component type of the Iterable.
	 * @param iterable the set of elements to map to an action.
	 * @param block the action to apply.
	 */
	public static <T> void apply(Iterable<? extends T> iterable, Block<? super T> block) {
		// Unlike the views above, this runs at once and consumes the iterable.
		Iterators2.apply(iterable.iterator(), block);
	}
}
