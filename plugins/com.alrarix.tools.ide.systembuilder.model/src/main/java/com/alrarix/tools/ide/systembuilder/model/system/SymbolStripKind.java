/*
 * Enumerates the three symbol-stripping modes as EMF enumerator literals, each carrying an int
 * value, a name and a literal; for every constant here the name and literal are the same text.
 * Callers map stored data back to a constant by literal, by name or by int value. Each lookup
 * returns null rather than throwing when nothing matches.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Which symbols objcopy strips: none, debugging symbols only, or all of them.
 */
public enum SymbolStripKind implements Enumerator {
	NONE(0, "none", "none"),
	DEBUG(1, "debug", "debug"),
	ALL(2, "all", "all");

	public static final int NONE_VALUE = 0;
	public static final int DEBUG_VALUE = 1;
	public static final int ALL_VALUE = 2;

	/**
	 * Private, so outside code cannot reorder what the lookups scan; VALUES exposes the same order
	 * read-only.
	 */
	private static final SymbolStripKind[] VALUES_ARRAY = new SymbolStripKind[] { NONE, DEBUG, ALL };

	public static final List<SymbolStripKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static SymbolStripKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			SymbolStripKind result = VALUES_ARRAY[i];
			// Compares against toString, which returns the literal. A null or unknown literal, or
			// different case such as "Debug", yields null.
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static SymbolStripKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			SymbolStripKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	public static SymbolStripKind get(int value) {
		// Switches on the _VALUE constants, which match the ints given to the constants above:
		// get(2) returns ALL and get(3) returns null.
		switch (value) {
		case NONE_VALUE:
			return NONE;
		case DEBUG_VALUE:
			return DEBUG;
		case ALL_VALUE:
			return ALL;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private SymbolStripKind(int value, String name, String literal) {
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
} // SymbolStripKind
