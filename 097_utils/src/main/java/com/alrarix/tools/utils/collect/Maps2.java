package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Map;

/**
 * Utility class to extend {@link Maps}
 */

public class Maps2 {

	private Maps2() {
	}

	/**
	 * Transforms a <code>Map</code>'s entries into objects of type T according
	 * to a <code>BinaryFunction</code>. See
	 * <code>Functions2#mapFunction(BinaryFunction)</code> about how the
	 * <code>BinaryFunction</code> gets applied.
	 * 
	 */
	public static <K, V, T> Iterable<T> transform(Map<K, V> map, BinaryFunction<? super K, ? super V, T> func) {
		// Lazy view: entries are converted on each iteration, in entrySet order, so later changes
		// to the map show through.
		return Iterables.transform(map.entrySet(), Functions2.mapFunction(func));
	}

	/**
	 * Turns a <code>Multimap</code> into an <code>Iterable</code> of objects of
	 * type T according to a <code>BinaryFunction</code>. See
	 * <code>Functions2#mapFunction(BinaryFunction)</code> about how the
	 * <code>BinaryFunction</code> gets applied.
	 */
	public static <K, V, T> Iterable<T> transform(Multimap<K, V> multimap, BinaryFunction<? super K, ? super V, T> func) {
		// Yields one result per key-value pair, so a key with several values gives several
		// results.
		return Iterables.transform(multimap.entries(), Functions2.mapFunction(func));
	}

	/**
	 * Very useful method for creating a <code>Map</code>. Takes an iterable of
	 * V elements and amends them into a <code>Map</code> using <code>Function.apply()</code>
	 * to get keys K, from value V. Remember to keep keys unique.
	 * 
	 * @param values
	 * @param keyFunction
	 */
	public static <K, V> Map<K, V> map(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction) {
		/*
		 * Turns every <K, V>-pair into one pair in the returned map. But
		 * beware, as keys are used, they must be unique and must be identifiers
		 * for values.
		 */
		return Iterables2.inject(Maps.<K, V> newHashMap(), values,
				new BinaryFunction<Map<K, V>, V, Map<K, V>>() {
					public Map<K, V> apply(Map<K, V> from1, V from2) {
						// When keys repeat, the last value wins. HashMap gives no iteration order.
						from1.put(keyFunction.apply(from2), from2);
						return from1;
					}
		});
	}

	/**
	 * Method for creating a <code>Map</code> from a set of elements.<br/>
	 * Takes an <code>Iterable</code> of <code>T</code> elements and amends them
	 * into a <code>Map</code> using <code>Function.apply()</code> function to get keys
	 * K, and another <code>Function.apply()</code> function to get values V.
	 * Remember to keep keys unique.
	 * 
	 * @param elements
	 * @param keyFunction
	 * @param valueFunction
	 * @return <K, V>-pair Map
	 * 
	 */
	public static <T, K, V> Map<K, V> map(Iterable<? extends T> elements, final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		/*
		 * Turns every T into one entry in the returned map. But beware, as keys
		 * are used, they must be unique and must be identifiers for values.
		 */
		return
		Iterables2.inject(Maps.<K, V> newHashMap(), elements,
				new BinaryFunction<Map<K, V>, T, Map<K, V>>() {
					public Map<K, V> apply(Map<K, V> from1, T from2) {
						// When keys repeat, the last value wins. HashMap gives no iteration order.
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
		});
	}

	/**
	 * Creates a map from an iterable with entry objects.<br/>
	 * Take a look at <code>fromPairs(Iterable<Pair<K, V>>)</code> to take a
	 * shortcut. <br/>
	 * 
	 * @param iterable
	 *            iterable of T elements
	 * @param entryFunction
	 *            function converting a single T element into a
	 *            <code>Pair(key, value)</code>; elements mapped to
	 *            <code>null</code> are skipped
	 * @return Map holding (key, value) -pairs
	 */
	public static <K, V, T> Map<K, V> fromPairs(Iterable<? extends T> iterable, final Function<? super T, ? extends Pair<? extends K, ? extends V>> entryFunction) {
		/*
		 * Directly derived from <code>fromPairs(Iterable<Pair<K, V>>)</code>.
		 * As the return of entryFunction is a Pair containing K and V, the key is
		 * obtained by calling Pair.getFirst() and value is obtained by calling
		 * Pair.getSecond().
		 */
		return Iterables2.inject(Maps.<K, V> newHashMap(), iterable,
				new BinaryFunction<Map<K, V>, T, Map<K, V>>() {
					public Map<K, V> apply(Map<K, V> from1, T from2) {
						final Pair<? extends K, ? extends V> pair = entryFunction.apply(from2);
						// A null pair skips its element. Null keys or values inside a pair are
						// stored as given.
						if (pair != null) {
							from1.put(pair.getFirst(), pair.getSecond());
						}
						return from1;
					}
		});
	}

	/**
	 * Creates a map from an iterable of pairs, keeping the order in which the
	 * pairs are iterated.
	 * 
	 * @param pairs
	 *            iterable of <code>Pair(key, value)</code>
	 * @return Map holding above listed values
	 */
	public static <K, V> Map<K, V> fromPairs(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
		/*
		 * Iterable over Pair<K, V> types. Pairs are arbitrarily constructable
		 * and destructable objects, holding two values.
		 */
		Map<K, V> result = Maps.newLinkedHashMap();
		// LinkedHashMap keeps insertion order. A repeated key keeps its first position but takes
		// the last value.
		for (Pair<? extends K, ? extends V> next : pairs) {
			result.put(next.getFirst(), next.getSecond());
		}
		return result;
	}
}
