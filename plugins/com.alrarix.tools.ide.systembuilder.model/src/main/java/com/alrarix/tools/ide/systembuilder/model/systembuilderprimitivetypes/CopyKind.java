package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether code or data of an executable is used in place or copied. The literal is the value of
 * the build-file "code" and "data" attributes.
 */
public enum CopyKind implements Enumerator {
	USE_IN_PLACE(0, "useInPlace", "uip"),
	COPY(1, "copy", "copy");

	public static final int USE_IN_PLACE_VALUE = 0;
	public static final int COPY_VALUE = 1;

	private static final CopyKind[] VALUES_ARRAY = new CopyKind[] { USE_IN_PLACE, COPY };

	public static final List<CopyKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static CopyKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CopyKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static CopyKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CopyKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	public static CopyKind get(int value) {
		switch (value) {
		case USE_IN_PLACE_VALUE:
			return USE_IN_PLACE;
		case COPY_VALUE:
			return COPY;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private CopyKind(int value, String name, String literal) {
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
} // CopyKind
