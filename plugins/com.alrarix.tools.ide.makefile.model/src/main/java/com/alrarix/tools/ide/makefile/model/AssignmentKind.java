package com.alrarix.tools.ide.makefile.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How a variable is assigned: recursively expanded ({@code =}), simply expanded ({@code :=}) or
 * appended to ({@code +=}).
 */
public enum AssignmentKind implements Enumerator {
	NONE(0, "none", "none"),
	DYNAMIC(1, "dynamic", "dynamic"),
	STATIC(2, "static", "static"),
	APPEND(3, "append", "append");

	public static final int NONE_VALUE = 0;
	public static final int DYNAMIC_VALUE = 1;
	public static final int STATIC_VALUE = 2;
	public static final int APPEND_VALUE = 3;

	private static final AssignmentKind[] VALUES_ARRAY = new AssignmentKind[] { NONE, DYNAMIC, STATIC, APPEND };

	public static final List<AssignmentKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static AssignmentKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			AssignmentKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static AssignmentKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			AssignmentKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	public static AssignmentKind get(int value) {
		switch (value) {
		case NONE_VALUE:
			return NONE;
		case DYNAMIC_VALUE:
			return DYNAMIC;
		case STATIC_VALUE:
			return STATIC;
		case APPEND_VALUE:
			return APPEND;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private AssignmentKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the kind of the assignment operator, such as {@code "+="}, or NONE for any other text.
	 */
	public static AssignmentKind forSymbol(String symbol) {
		for (AssignmentKind next : VALUES_ARRAY) {
			if (next.getSymbol().equals(symbol)) {
				return next;
			}
		}
		return NONE;
	}

	/**
	 * The make assignment operator of this kind; empty for NONE.
	 */
	public String getSymbol() {
		switch (this) {
		case DYNAMIC:
			return "="; //$NON-NLS-1$
		case STATIC:
			return ":="; //$NON-NLS-1$
		case APPEND:
			return "+="; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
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
} // AssignmentKind
