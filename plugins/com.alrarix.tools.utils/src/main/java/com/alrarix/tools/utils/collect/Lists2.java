/*
 * Builds a new list from varargs elements by applying the transform to each in argument order, as
 * either an ArrayList or a LinkedList.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class Lists2 {

	private Lists2() {
	}

	public static <F, T> List<T> newArrayList(final Function<? super F, ? extends T> transform, F... element) {
		// Sized to the element count, so adding never triggers a resize; no elements gives an
		// empty list.
		List<T> result = Lists.newArrayListWithCapacity(element.length);
		for (F next: element) {
			result.add(transform.apply(next));
		}
		return result;
	}

	public static <F, T> List<T> newLinkedList(final Function<? super F, ? extends T> transform, F... element) {
		List<T> result = Lists.newLinkedList();
		for (F next: element) {
			result.add(transform.apply(next));
		}
		return result;
	}

}
