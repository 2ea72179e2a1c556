package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import java.util.Comparator;

/**
 * Utility class to extend {@link Multimaps}
 */
public class Multimaps2 {

	private Multimaps2() {
	}

	/**
	 * Very useful method for creating any kind of <code>Multimap</code>.<br/>
	 * Multimap allows key to repeat. In other words, a Multimap is some kind of
	 * many patterns to a <code>Map</code>. Takes an <code>Iterable</code> of V
	 * elements and amends them into a <code>Multimap</code> using <code>Function.apply()</code>
	 * to get keys K, from value V. Choose a <code>Multimap</code> according to
	 * what you want to do with it.
	 * 
	 * @param <K>
	 *            Key type
	 * @param <V>
	 *            Value type
	 * @param values
	 *            Values to index
	 * @param keyFunction
	 *            Used to get K from values V to index by
	 * @return a {@link HashMultimap} holding the indexed values
	 */
	public static <K, V> SetMultimap<K, V> mapSets(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction) {
		// HashMultimap keeps one copy of each equal key-value pair and has no order. The stored
		// value is the element itself.
		return Iterables2.inject(HashMultimap.<K, V> create(), values, GeneratorFunction.<K, V, SetMultimap<K, V>> on(keyFunction));
	}

	public static <K, V> SetMultimap<K, V> mapOrderedSets(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction) {
		// Same as mapSets, but keys and values iterate in insertion order.
		return Iterables2.inject(LinkedHashMultimap.<K, V> create(), values, GeneratorFunction.<K, V, SetMultimap<K, V>> on(keyFunction));
	}

	public static <K extends Comparable<K>, V extends Comparable<V>> SortedSetMultimap<K, V> mapSortedSets(Iterable<? extends V> values,
			final Function<? super V, ? extends K> keyFunction) {
		// Uses natural ordering, so a null key or value fails on compareTo. Pairs that compare
		// equal collapse into one.
		return Iterables2.inject(TreeMultimap.<K, V> create(), values, GeneratorFunction.<K, V, SortedSetMultimap<K, V>> on(keyFunction));
	}

	public static <K, V> SortedSetMultimap<K, V> mapSortedSets(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction,
			Comparator<? super K> keyComparator, Comparator<? super V> valueComparator) {
		// The comparators decide both the order and which pairs count as duplicates.
		return Iterables2.inject(TreeMultimap.<K, V> create(keyComparator, valueComparator), values, GeneratorFunction.<K, V, SortedSetMultimap<K, V>> on(keyFunction));
	}

	public static <K, V> ListMultimap<K, V> mapLists(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction) {
		// ArrayListMultimap keeps duplicate pairs and each key's insertion order.
		return Iterables2.inject(ArrayListMultimap.<K, V> create(), values, GeneratorFunction.<K, V, ListMultimap<K, V>> on(keyFunction));
	}

	/**
	 * Maps elements <code>T</code> into key and value, <code>K</code> and
	 * <code>V</code> respectively, into a {@link Multimap}. Remember that a
	 * <code>Multimap</code> might return different values for a key, if
	 * multimap implementation allows them (lists etc). <br/>
	 * Default implementation is {@link SetMultimap}.
	 * 
	 * @param <K>
	 *            keytype
	 * @param <V>
	 *            valuetype
	 * @param <T>
	 *            elementtype
	 * @param elements
	 *            <code>Iterable</code> which holds elements arbitrary element
	 *            objects
	 * @param keyFunction
	 *            function which maps an element to a key
	 * @param valueFunction
	 *            function which maps an element to a value
	 * @return Multimap holding elements split into key and value
	 */
	static public <T, K, V> SetMultimap<K, V> mapSets(final Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		// Same rules as the two-argument mapSets, except the value comes from valueFunction
		// instead of being the element.
		return
		Iterables2.inject(HashMultimap.<K, V> create(), elements,
				new BinaryFunction<SetMultimap<K, V>, T, SetMultimap<K, V>>() {
					@Override
					public SetMultimap<K, V> apply(SetMultimap<K, V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	static public <T, K, V> SetMultimap<K, V> mapOrderedSets(final Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		return
		Iterables2.inject(LinkedHashMultimap.<K, V> create(), elements,
				new BinaryFunction<SetMultimap<K, V>, T, SetMultimap<K, V>>() {
					@Override
					public SetMultimap<K, V> apply(SetMultimap<K, V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	/**
	 * Uses natural ordering, so a null key or value fails on compareTo, and pairs that compare
	 * equal collapse into one.
	 */
	static public <T, K extends Comparable<K>, V extends Comparable<V>> SortedSetMultimap<K, V> mapSortedSets(final Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		return
		Iterables2.inject(TreeMultimap.<K, V> create(), elements,
				new BinaryFunction<SortedSetMultimap<K, V>, T, SortedSetMultimap<K, V>>() {
					@Override
					public SortedSetMultimap<K, V> apply(SortedSetMultimap<K, V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	/**
	 * Each function is followed by its own comparator. The values-only overload takes both
	 * comparators after keyFunction instead.
	 */
	static public <T, K, V> SortedSetMultimap<K, V> mapSortedSets(final Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction, final Comparator<? super K> keyComparator,
			final Function<? super T, ? extends V> valueFunction, final Comparator<? super V> valueComparator) {
		return
		Iterables2.inject(TreeMultimap.<K, V> create(keyComparator, valueComparator), elements,
				new BinaryFunction<SortedSetMultimap<K, V>, T, SortedSetMultimap<K, V>>() {
					@Override
					public SortedSetMultimap<K, V> apply(SortedSetMultimap<K, V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	/**
	 * Keeps duplicate pairs and each key's insertion order.
	 */
	static public <T, K, V> ListMultimap<K, V> mapLists(final Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		return
		Iterables2.inject(ArrayListMultimap.<K, V> create(), elements,
				new BinaryFunction<ListMultimap<K, V>, T, ListMultimap<K, V>>() {
					@Override
					public ListMultimap<K, V> apply(ListMultimap<K, V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	/**
	 * Turns a <code>Multimap</code> into an <code>Iterable</code> of objects of
	 * type T according to a <code>BinaryFunction</code>. See
	 * <code>com.alrarix.tools.utils.collect.Functions2.mapFunction(BinaryFunction
	 * <<?super K,? super V,? extends T>)</code> about how the
	 * <code>BinaryFunction</code> gets applied.
	 */
	public static <K, V, T> Iterable<T> transform(Multimap<K, V> multimap,
			BinaryFunction<? super K, ? super V, ? extends T> function) {
		return Iterables.transform(multimap.entries(), Functions2.mapFunction(function));
	}

	/**
	 * Puts each element under its derived key and returns the same multimap, so inject passes one
	 * instance along from start to end.
	 */
	static private final class GeneratorFunction<K, V, T extends Multimap<K, V>> implements BinaryFunction<T, V, T> {
		private final Function<? super V, ? extends K> keyFunction;

		private GeneratorFunction(final Function<? super V, ? extends K> keyFunction) {
			this.keyFunction = keyFunction;
		}

		public T apply(T from1, V from2) {
			from1.put(keyFunction.apply(from2), from2);
			return from1;
		}

		/**
		 * Callers give the type arguments explicitly, because T cannot be inferred from
		 * keyFunction alone.
		 */
		static public final <K, V, T extends Multimap<K, V>> GeneratorFunction<K, V, T> on(final Function<? super V, ? extends K> keyFunction) {
			return new GeneratorFunction<K, V, T>(keyFunction);
		}
	}
}
