/*
 * Lists three timestamp-strip modes as an EMF Enumerator carrying an int value, a name and a
 * literal, and maps each mode to and from an mkifs flag. The lookups by literal, name or int
 * return null on a miss, but forMkifsOption falls back to NONE. Together the two flag methods
 * round-trip every kind: NONE gives null, and null gives NONE.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

public enum TimestampStripKind implements Enumerator {
	NONE(0, "none", "none"),
	INLINE(1, "inline", "inline"),
	ALL(2, "all", "all");

	public static final int NONE_VALUE = 0;
	public static final int INLINE_VALUE = 1;
	public static final int ALL_VALUE = 2;

	private static final TimestampStripKind[] VALUES_ARRAY = new TimestampStripKind[] {
		NONE,
		INLINE,
		ALL,
	};

	public static final List<TimestampStripKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares against the literal via toString(). A null or unknown string returns null.
	 */
	public static TimestampStripKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TimestampStripKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static TimestampStripKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TimestampStripKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The case labels are the same ints given to the constructors. Any other value returns null.
	 */
	public static TimestampStripKind get(int value) {
		switch (value) {
			case NONE_VALUE: return NONE;
			case INLINE_VALUE: return INLINE;
			case ALL_VALUE: return ALL;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private TimestampStripKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}

	/**
	 * NONE yields null, meaning no flag. INLINE yields "-n" and ALL yields "-nn".
	 */
	public String toMkifsOption() {
		String result;

		switch (this) {
			case INLINE: result = "-n";    break;
			case ALL:    result = "-nn";   break;
			default:     result = null;    break;
		}

		return result;
	}

	/**
	 * Only exact matches count, so null, "-N" or "-nnn" all give NONE.
	 */
	public static TimestampStripKind forMkifsOption(String option) {
		TimestampStripKind result = TimestampStripKind.NONE;

		if ("-n".equals(option)) {
			result = TimestampStripKind.INLINE;
		}
		else if ("-nn".equals(option)) {
			result = TimestampStripKind.ALL;
		}

		return result;
	}
}
