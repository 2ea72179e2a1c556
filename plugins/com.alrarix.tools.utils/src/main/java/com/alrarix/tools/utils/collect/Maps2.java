package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Map;

/**
 * Suppresses every compiler warning in this class, including unchecked-generics warnings.
 */
@SuppressWarnings("all")
public class Maps2 {

	/**
	 * Holds only static helpers, so no instances are created.
	 */
	private Maps2() {
		
	}
	
	/**
	 * Transforms the map entries to values using the supplied {@code function}.
	 * The entries are iterated in the order returned by {@code map.entrySet()}. The
	 * returned iterable may be "lazy" or may be backed by a copy. Consult the documentation for
	 * {@code Iterables2.transform} for details.
	 * @param map  The map to be transformed..
	 * @param func  A binary function computing a transformed value from a key and a value in the map.
	 * @param <K>  The type of the map's keys.
	 * @param <V>  The type of the map's values.
	 * @param <T>  The type of the transformed values.
	 * @return  The resulting collection of transformed values.
	 * @see Iterables2#transform
	 */
	public static <K, V, T> Iterable<T> transform(Map<K, V> map, BinaryFunction<? super K, ? super V, T> func) {
		// Guava's Iterables.transform returns a live view. func runs again on every iteration, and
		// later changes to the map show through.
		return Iterables.transform(map.entrySet(), Functions2.mapFunction(func));
	}


	/**
	 * Transforms the map entries to values using the supplied {@code function}.
	 * The entries are iterated in the order returned by {@code multimap.entries()}. The
	 * returned iterable may be "lazy" or may be backed by a copy. Consult the documentation for
	 * {@code Iterables2.transform} for details.
	 * @param multimap  The multimap to be transformed.
	 * @param func  A binary function computing a transformed value from a key and a value in the multimap.
	 * @param <K>  The type of the multimap's keys.
	 * @param <V>  The type of the multimap's values.
	 * @param <T>  The type of the transformed values.
	 * @return  The resulting collection of transformed values.
	 * @see Iterables2#transform
	 */
	public static <K, V, T> Iterable<T> transform(Multimap<K, V> multimap, BinaryFunction<? super K, ? super V, T> func) {
		// Yields one result per key-value pair, so a key holding three values gives three results.
		return Iterables.transform(multimap.entries(), Functions2.mapFunction(func));
	}

	
	/**
	 * Computes a hash map containing pairs from the objects contained in the
	 * {@code values} iterable. The resulting map contains an entry for each
	 * object in the {@code values} parameter. Each entry in the resulting map
	 * consists of a key -- computed using the {@code keyFunction} parameter
	 * applied to the element -- and a value -- the element itself.
	 * @param  <K>  The type of the key used in the map.
	 * @param <V>  The type of the values stored in the map. These are the 
	 * 	type of the elements contained in the {@code values} parameter.
	 * @param values  The iterable object that contains the elements to
	 * 	be inserted into the map. Cannot be null.
	 * @param keyFunction  A functor function that takes an element as a
	 * 	parameter and returns a key for that element. Each element in the
	 * 	{@code values} parameter must be able to produce a key unique to 
	 * 	that element. Cannot be null.
	 * @return  A hash map containing an entry for each object contained in
	 * 	the {@code values} parameter. The entry will have the element
	 * 	as its value and the key computed using the {@code keyFunction}
	 * 	parameter.
	 * @see {@link Maps#newHashMap()}, {@link Iterables2#inject(Object, Iterable, BinaryFunction)}.
	 */
	public static <K, V> Map<K, V> map(Iterable<? extends V> values, final Function<? super V, ? extends K> keyFunction) {
		// Keys that repeat overwrite: a later element with the same key replaces the earlier one.
		// The result can therefore be smaller than values. Iteration order follows hashing, not
		// input order.
		return Iterables2.inject(
				Maps.<K, V>newHashMap(),
				values,
				new BinaryFunction<Map<K, V>, V, Map<K, V>>() {
					@Override
					public Map<K, V> apply(Map<K, V> from1, V from2) {
						// keyFunction runs exactly once per element, and HashMap accepts a null
						// key.
						from1.put(keyFunction.apply(from2), from2);
						// Returning the same map lets every later element be added to this one
						// instance.
						return from1;
					}
				});
	}
	

	/**
	 * Computes a hash map containing pairs from the objects contained in the
	 * {@code elements} iterable. The resulting map contains an entry for each
	 * object in the {@code elements} parameter. Each entry in the resulting map
	 * consists of a key -- computed using the {@code keyFunction} parameter
	 * applied to the element -- and a value -- computed using the {@code valueFunction}
	 * parameter applied to the element.
	 * @param <T>  The type of the elements pulled from the {@code elements} collection.
	 * @param  <K>  The type of the key used in the map.
	 * @param <V>  The type of the values stored in the map.  This will be the result returned
	 * 	from applying {@code valueFunction} to the elements contained into the {@code elements}
	 * 	parameter.
	 * @param elements  The iterable object that contains the elements used to produce
	 * 	the keys and values to 	be inserted into the map. Cannot be null.
	 * @param keyFunction  A functor function that takes an element as a
	 * 	parameter and returns a key for that element. Each element in the
	 * 	{@code elements} parameter must be able to produce a key unique to 
	 * 	that element. Cannot be null.
	 * @param valueFunction  A functor function that takes an element as a
	 * 	parameter and returns the value stored for that element. Cannot be null.
	 * @return  A hash map containing an entry for each object contained in
	 * 	the {@code elements} parameter. The entry will have the value computed
	 * 	using the {@code valueFunction} parameter and the key computed using
	 * 	the {@code keyFunction} parameter.
	 * @see {@link Maps#newHashMap()}, {@link Iterables2#inject(Object, Iterable, BinaryFunction)}.
	 */
	public static <T, K, V> Map<K, V> map(
			Iterable<? extends T> elements,
			final Function<? super T, ? extends K> keyFunction,
			final Function<? super T, ? extends V> valueFunction) {
		// The overwrite rule for repeated keys is the same as in the single-function overload.
		// Here the value stored comes from valueFunction rather than the element itself.
		return Iterables2.inject(
				Maps.<K, V>newHashMap(),
				elements,
				new BinaryFunction<Map<K, V>, T, Map<K, V>>() {
					@Override
					public Map<K, V> apply(Map<K, V> from1, T from2) {
						// Java evaluates arguments left to right, so keyFunction is always applied
						// before valueFunction for each element.
						from1.put(keyFunction.apply(from2), valueFunction.apply(from2));
						return from1;
					}
				});
	}
	
	
	/**
	 * Construct a map from an iterable object using functors to construct the
	 * keys and values. For each element in {@code T}, the {@code entryFunction}
	 * functor is applied to that element. The result is interpreted as a pair
	 * object holding a key (first) and value (second) for the map. Using the
	 * key and value a put operation is performed to add the information into the map.
	 * @param <T>  The type of elements contained in the iterable object.  The {@code entryFunction}
	 * 	functor is applied to these elements.
	 * @param <K>  The type of the keys for the map.
	 * @param <V>  The type of the values in the map.
	 * @param iterable  The iterable object containing element to be added to the map.  Cannot be
	 * 	{@code null}.
	 * @param entryFunction  A functor function that is applied to each item in the iterable object
	 * 	that results in a pair containing a key and value.  Cannot be {@code null}.
	 * @return  A map containing entries constructed from the elements of the iterable object.
	 * @see {@link Maps#newHashMap()}, {@link Iterables2#inject(Object, Iterable, BinaryFunction)}.
	 */
	public static <K, V, T> Map<K, V> fromPairs(
			Iterable<? extends T> iterable,
			final Function<? super T, ? extends Pair<? extends K, ? extends V>> entryFunction) {
		// A null pair adds nothing, so the map can hold fewer entries than the iterable has
		// elements.
		return Iterables2.inject(
				Maps.<K, V>newHashMap(),
				iterable,
				new BinaryFunction<Map<K, V>, T, Map<K, V>>() {
					@Override
					public Map<K, V> apply(Map<K, V> from1, T from2) {
						Pair<? extends K, ? extends V > pair = entryFunction.apply(from2);
						// The null check lets entryFunction skip an element. Without it, getFirst
						// on a null pair throws NullPointerException.
						if (pair != null)
							from1.put(pair.getFirst(), pair.getSecond());
						return from1;
					}
				});
	}
	
	
	/**
	 * Turn an iterable collection of pairs into a map.  The key and value of each pair in
	 * the collection is added to the map.  Uses {@link Maps#newLinkedHashMap()} to produce
	 * the map.
	 * @param <K>  The type of the keys used in the map.
	 * @param <V>  The type of the values used in the map.
	 * @param pairs  An iterable collection containing pairs.  Cannot be {@code null}.
	 * @return  A map containing the keys an values from the iterable collection, as stored in each
	 * 	pair in the collection.
	 * @see {@link Maps#newLinkedHashMap()}
 	 */
	public static <K, V> Map<K,V> fromPairs(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
		// LinkedHashMap keeps keys in first-insertion order. A repeated key stays where it first
		// appeared but takes the last value. For example, (a,1),(b,2),(a,3) gives {a=3, b=2}.
		Map<K, V> result = Maps.newLinkedHashMap();
		// There is no null check on pairs here: a null element throws NullPointerException.
		for (Pair<? extends K, ? extends V> pair : pairs)
			result.put(pair.getFirst(), pair.getSecond());
		return result;
	}

}
