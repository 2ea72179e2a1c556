/*
 * Builds a Guava Ordering that compares two elements by the Comparable keys a function computes,
 * applying it to both on each comparison.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

@SuppressWarnings("all")
public class Ordering2 {

	private Ordering2() {
		
	}
	
	
	public static <T, C extends Comparable<C>> Ordering<T> orderBy(final Function<? super T, C> function) {
		return new Ordering<T>() {
			public int compare(T o1, T o2) {
				return function.apply(o1).compareTo(function.apply(o2));
			}
		};
	}
}
