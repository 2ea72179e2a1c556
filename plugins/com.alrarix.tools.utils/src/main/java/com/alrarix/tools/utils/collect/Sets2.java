/*
 * Creates a TreeSet ordered by the given comparator and adds every element of an iterable;
 * elements the comparator deems equal are kept once.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * @see Maps2
 * @see Iterables2
 */
@SuppressWarnings("all")
public class Sets2 {

	private Sets2() {
		
	}
	
	public static <E> SortedSet<E> newTreeSet(Comparator<? super E> comparator, Iterable<? extends E> elements) {
		SortedSet<E> result = Sets.newTreeSet(comparator);
		Iterables.addAll(result, elements);
		return result;
	}
}
