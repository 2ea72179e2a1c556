/*
 * Defines a fixed three-value enumeration usable as an EMF Enumerator. Each constant carries an
 * int value, a name and a literal, and a static lookup maps each of those back to its constant.
 * Every lookup returns null for unknown input instead of throwing.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Flash file-system format written by mkefs. The literal follows mkefs's -t option.
 */
public enum FlashFSKind implements Enumerator {
	NONE(0, "none", "none"),
	FFS3(1, "ffs3", "ffs3"),
	FFS2(2, "ffs2", "ffs2");

	public static final int NONE_VALUE = 0;
	public static final int FFS3_VALUE = 1;
	public static final int FFS2_VALUE = 2;

	/**
	 * The lookups scan this private array, and VALUES wraps it read-only for callers.
	 */
	private static final FlashFSKind[] VALUES_ARRAY = new FlashFSKind[] { NONE, FFS3, FFS2 };

	public static final List<FlashFSKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static FlashFSKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FlashFSKind result = VALUES_ARRAY[i];
			// equals is called on the constant's side, so a null argument fails every match and
			// the method returns null.
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static FlashFSKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FlashFSKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Switches on the VALUE constants, which must stay equal to the ints passed to the
	 * constructors. For example, get(2) gives FFS2 and get(3) gives null.
	 */
	public static FlashFSKind get(int value) {
		switch (value) {
		case NONE_VALUE:
			return NONE;
		case FFS3_VALUE:
			return FFS3;
		case FFS2_VALUE:
			return FFS2;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private FlashFSKind(int value, String name, String literal) {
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
} // FlashFSKind
