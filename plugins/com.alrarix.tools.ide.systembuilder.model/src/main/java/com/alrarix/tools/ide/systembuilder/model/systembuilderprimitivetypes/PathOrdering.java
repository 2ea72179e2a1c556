/*
 * Supplies one shared Guava Ordering that ranks Path values by their string forms.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import com.google.common.collect.Ordering;

public abstract class PathOrdering {

	private static Ordering<Path> lexicographical;
	
	private PathOrdering() {}
	
	public static Ordering<Path> lexicographical() {
		// Built on first call and reused by later calls.
		if (lexicographical == null) {
			lexicographical = new Ordering<Path>() {
				public int compare(final Path o1, final Path o2) {
					// String.compareTo compares characters by code value, so "a/b" sorts before
					// "a_b" because '/' is below '_'.
					return o1.toString().compareTo(o2.toString());
				}			
			};
		}
		
		return lexicographical;
	}
}
