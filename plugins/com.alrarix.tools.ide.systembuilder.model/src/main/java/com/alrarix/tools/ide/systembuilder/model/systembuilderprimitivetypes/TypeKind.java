/*
 * Defines four file-system entry kinds as an EMF Enumerator. Each constant carries an integer
 * value, a name and a literal. The three static lookups find a constant by literal, by name or by
 * value, and each returns null when nothing matches.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Kind of file-system entry. The literal is the value of the build-file "type" attribute.
 */
public enum TypeKind implements Enumerator {
	FILE(0, "file", "file"),
	DIR(1, "dir", "dir"),
	LINK(2, "link", "link"),
	FIFO(3, "fifo", "fifo");

	public static final int FILE_VALUE = 0;
	public static final int DIR_VALUE = 1;
	public static final int LINK_VALUE = 2;
	public static final int FIFO_VALUE = 3;

	/**
	 * The lookups scan this array in declaration order. VALUES wraps the array in an unmodifiable
	 * list, so callers can't write to the array through it.
	 */
	private static final TypeKind[] VALUES_ARRAY = new TypeKind[] { FILE, DIR, LINK, FIFO };

	public static final List<TypeKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static TypeKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TypeKind result = VALUES_ARRAY[i];
			// Matches on the literal through toString. A null argument never equals a literal, so
			// it falls through to return null.
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Matches on the name instead of the literal. For these four constants the two strings are
	 * equal, so this method and get(String) give the same result.
	 */
	public static TypeKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TypeKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The case labels are the *_VALUE constants, which must stay in step with the first
	 * constructor arguments. For example, get(2) returns LINK and get(4) returns null.
	 */
	public static TypeKind get(int value) {
		switch (value) {
		case FILE_VALUE:
			return FILE;
		case DIR_VALUE:
			return DIR;
		case LINK_VALUE:
			return LINK;
		case FIFO_VALUE:
			return FIFO;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private TypeKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the literal, which is its string representation.
	 */
	@Override
	public String toString() {
		return this.literal;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getLiteral() {
		return this.literal;
	}
} // TypeKind
