/*
 * Groups the elements of an iterable into Guava multimaps under keys computed by caller-supplied
 * functions, and maps multimap entries through a binary function. Each builder hands a new empty
 * multimap to Iterables2.inject with a step function that puts one entry and returns that same
 * multimap, so the filled multimap is the result. The kind of multimap chosen decides how
 * duplicate pairs and ordering are treated.
 */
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
 * @see Iterables2
 */
@SuppressWarnings("all")
public class Multimaps2 {
	
	
	private Multimaps2() {
	}
	
	
	/**
	 * Step function for the one-function builders: each call puts the element under its computed
	 * key and returns the multimap it was given, so the same instance carries through every step.
	 */
	private static final class GeneratorFunction<K,V, T extends Multimap<K,V>>
			implements BinaryFunction<T,V,T> {

		private final Function<? super V, ? extends K> keyFunction;

		private GeneratorFunction(Function<? super V, ? extends K> keyFunction) {
			this.keyFunction = keyFunction;
		}
		
		@Override public T apply(T from1, V from2) {
			from1.put(keyFunction.apply(from2), from2);
			return from1;
		}

		/**
		 * T is inferred at each call site from the surrounding inject call, so this one factory
		 * serves the hash, linked, tree and list builders alike.
		 */
		static <K,V, T extends Multimap<K,V>>
		 GeneratorFunction<K,V, T> on(Function<? super V, ? extends K> keyFunction) {
			return new GeneratorFunction<K,V,T>(keyFunction);
		}
	}

	/**
	 * HashMultimap keeps one copy of each key-value pair, so an element repeated in values is
	 * stored once under its key, and no ordering is kept.
	 */
	public static <K,V> SetMultimap<K,V> mapSets(
			Iterable<? extends V> values,
			Function<? super V,? extends K> keyFunction) {
		return Iterables2.inject(
				HashMultimap.<K,V>create(),
				values,
				GeneratorFunction.on(keyFunction));
	}

	/**
	 * LinkedHashMultimap also drops repeated key-value pairs but keeps the order in which keys and
	 * values were first put.
	 */
	public static <K, V> SetMultimap<K,V> mapOrderedSets(
			Iterable<? extends V> values,
			final Function<? super V,? extends K> keyFunction) {
		return Iterables2.inject(
				LinkedHashMultimap.<K,V>create(),
				values,
				GeneratorFunction.on(keyFunction));
	}

	/**
	 * Keys and values use their natural compareTo; for example values 3, 1, 3 with key v % 2 give
	 * key 1 mapped to {1, 3}.
	 */
	public static <K extends Comparable<K>, V extends Comparable<V>> SortedSetMultimap<K,V>
	mapSortedSets(
			Iterable<? extends V> values,
			Function<? super V,? extends K> keyFunction) {
		return Iterables2.inject(
				TreeMultimap.<K,V>create(),
				values,
				GeneratorFunction.on(keyFunction));
	}
	
	/**
	 * Keys and values are ordered by the given comparators, and a pair they judge equal to one
	 * already present is not added again.
	 */
	public static <K,V> SortedSetMultimap<K,V> mapSortedSets(
			Iterable<? extends V> values,
			Function<? super V, ? extends K> keyFunction,
			Comparator<? super K> keyComparator,
			Comparator<? super V> valueComparator) {
		return Iterables2.inject(
				TreeMultimap.<K,V>create(keyComparator, valueComparator),
				values,
				GeneratorFunction.on(keyFunction));
	}
	
	/**
	 * ArrayListMultimap keeps every element, duplicates included, in iteration order within each
	 * key's list.
	 */
	public static <K,V> ListMultimap<K,V> mapLists(
			Iterable<? extends V> values,
			final Function<? super V,? extends K> keyFunction) {
		return Iterables2.inject(
				ArrayListMultimap.<K,V>create(),
				values,
				GeneratorFunction.on(keyFunction));
	}

	/**
	 * Each element yields one key and one value; elements "ab", "ac", "ab" keyed by first
	 * character and upper-cased as values give a -> {"AB", "AC"}, the repeated pair stored once.
	 */
	public static <T,K,V> SetMultimap<K,V> mapSets(
			Iterable<? extends T> elements,
			final Function<? super T,? extends K> keyFunction,
			final Function<? super T,? extends V> valueFunction) {
		return Iterables2.inject(
				HashMultimap.<K,V>create(),
				elements,
				new BinaryFunction<SetMultimap<K,V>,T,SetMultimap<K,V>>() {
					@Override public SetMultimap<K,V>
					apply(SetMultimap<K,V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}

	public static <T,K,V> SetMultimap<K,V> mapOrderedSets(
			Iterable<? extends T> elements,
			final Function<? super T,? extends K> keyFunction,
			final Function<? super T,? extends V> valueFunction) {
		return Iterables2.inject(
				LinkedHashMultimap.<K,V>create(),
				elements,
				new BinaryFunction<SetMultimap<K,V>,T,SetMultimap<K,V>>() {
					@Override public SetMultimap<K,V> 
					apply(SetMultimap<K,V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}

	public static <T, K extends Comparable<K>, V extends Comparable<V>> SortedSetMultimap<K,V>
	mapSortedSets(
			Iterable<? extends T> elements,
			final Function<? super T,? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		return Iterables2.inject(
				TreeMultimap.<K,V>create(),
				elements,
				new BinaryFunction<SortedSetMultimap<K,V>,T,SortedSetMultimap<K,V>>() {
					@Override public SortedSetMultimap<K,V>
					apply(SortedSetMultimap<K,V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}

	/**
	 * keyComparator sorts the computed keys; valueComparator sorts the computed values and also
	 * decides which values under one key count as duplicates.
	 */
	public static <T, K, V> SortedSetMultimap<K,V> mapSortedSets(
			Iterable<? extends T> elements,
			final Function<? super T,? extends K> keyFunction,
			Comparator<? super K> keyComparator,
			final Function<? super T, ? extends V> valueFunction,
			Comparator<? super V> valueComparator) {
		return Iterables2.inject(
				TreeMultimap.<K,V>create(keyComparator, valueComparator),
				elements,
				new BinaryFunction<SortedSetMultimap<K,V>,T,SortedSetMultimap<K,V>>() {
					@Override public SortedSetMultimap<K,V>
					apply(SortedSetMultimap<K,V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}

	/**
	 * With lists the same elements "ab", "ac", "ab" give a -> ["AB", "AC", "AB"], all three kept
	 * in order.
	 */
	public static <T,K,V> ListMultimap<K,V> mapLists(
			Iterable<? extends T> elements,
			final Function<? super T,? extends K> keyFunction,
			final Function<? super T,? extends V> valueFunction) {
		return Iterables2.inject(
				ArrayListMultimap.<K,V>create(),
				elements,
				new BinaryFunction<ListMultimap<K,V>,T,ListMultimap<K,V>>() {
					@Override public ListMultimap<K,V> 
					apply(ListMultimap<K,V> from1, T from2) {
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}
	
	
	/**
	 * Transforms the map entries to values using the supplied {@code function}.
	 * The entries are iterated in the order returned by {@code multimap.entries()}. The
	 * returned iterable may be "lazy" or may be backed by a copy. Consult the documentation for
	 * {@code Iterables2.transform} for details.
	 * @param multimap  The multimap to be transformed.
	 * @param function  A binary function computing a transformed value from a key and a value in the multimap.
	 * @param <K>  The type of the multimap's keys.
	 * @param <V>  The type of the multimap's values.
	 * @param <T>  The type of the transformed values.
	 * @return  The resulting collection of transformed values.
	 * @see Iterables2#transform
	 */
	public static <K, V, T> Iterable<T> transform(
			Multimap<K, V> multimap,
			BinaryFunction<? super K, ? super V, ? extends T> function) {
		// Guava's Iterables.transform returns a view, so the function runs again on each iteration
		// and later changes to the multimap show through.
		return Iterables.transform(multimap.entries(), Functions2.mapFunction(function));
	}

}
