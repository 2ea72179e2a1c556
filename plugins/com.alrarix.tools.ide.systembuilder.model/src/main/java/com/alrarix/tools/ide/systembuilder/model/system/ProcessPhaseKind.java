package com.alrarix.tools.ide.systembuilder.model.system;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>Process Phase Kind</b></em>',
 * and utility methods for working with them.
 */
public enum ProcessPhaseKind implements Enumerator {

	/**
	 * The '<em><b>Unknown</b></em>' literal object.
	 */
	UNKNOWN(0, "unknown", "unknown"),
	
	/**
	 * The '<em><b>Build</b></em>' literal object.
	 */
	BUILD(1, "build", "build"),
	
	/**
	 * The '<em><b>Image</b></em>' literal object.
	 */
	IMAGE(2, "image", "image"),

	/**
	 * The '<em><b>Combine</b></em>' literal object.
	 */
	COMBINE(3, "combine", "combine"),

	/**
	 * The '<em><b>Clean</b></em>' literal object.
	 */
	CLEAN(4, "clean", "clean");

	/**
	 * The '<em><b>Unknown</b></em>' literal value.
	 */
	public static final int UNKNOWN_VALUE = 0;

	/**
	 * The '<em><b>Build</b></em>' literal value.
	 */
	public static final int BUILD_VALUE = 1;

	/**
	 * The '<em><b>Image</b></em>' literal value.
	 */
	public static final int IMAGE_VALUE = 2;

	/**
	 * The '<em><b>Combine</b></em>' literal value.
	 */
	public static final int COMBINE_VALUE = 3;

	/**
	 * The '<em><b>Clean</b></em>' literal value.
	 */
	public static final int CLEAN_VALUE = 4;

	/**
	 * An array of all the '<em><b>Process Phase Kind</b></em>' enumerators.
	 */
	private static final ProcessPhaseKind[] VALUES_ARRAY = new ProcessPhaseKind[] { UNKNOWN, BUILD, IMAGE, COMBINE, CLEAN, };

	/**
	 * A public read-only list of all the '<em><b>Process Phase Kind</b></em>' enumerators.
	 */
	public static final List<ProcessPhaseKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Process Phase Kind</b></em>' literal with the specified literal value.
	 */
	public static ProcessPhaseKind get(String literal) {
		// Matches on toString, which returns the literal. Each constant here has equal name and
		// literal, so both lookups accept the same strings.
		for(int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProcessPhaseKind result = VALUES_ARRAY[i];

			if(result.toString().equals(literal)) {
				return result;
			}
		}

		// An unknown or null literal returns null, not UNKNOWN; callers must check.
		return null;
	}

	/**
	 * Returns the '<em><b>Process Phase Kind</b></em>' literal with the specified name.
	 */
	public static ProcessPhaseKind getByName(String name) {
		for(int i = 0; i < VALUES_ARRAY.length; ++i) {
			ProcessPhaseKind result = VALUES_ARRAY[i];

			// The comparison is case-sensitive, so "Build" does not match BUILD.
			if(result.getName().equals(name)) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Returns the '<em><b>Process Phase Kind</b></em>' literal with the specified value.
	 */
	public static ProcessPhaseKind get(int value) {
		// Values outside 0 to 4 return null rather than UNKNOWN; for example, get(5) returns null.
		switch(value) {
		case UNKNOWN_VALUE: return UNKNOWN;
		case BUILD_VALUE: return BUILD;
		case IMAGE_VALUE: return IMAGE;
		case COMBINE_VALUE: return COMBINE;
		case CLEAN_VALUE: return CLEAN;
		}

		return null;
	}

	/**
	 * Must equal the matching constant above so that get(int) round-trips; get(IMAGE.getValue())
	 * returns IMAGE.
	 */
	private final int value;

	private final String name;

	private final String literal;

	/**
	 * Only this class can construct instances.
	 */
	private ProcessPhaseKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its int value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the name of this literal.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the literal used to print this enumerator instance.
	 */
	public String getLiteral() {
		return literal;
	}

	/**
	 * get(String) depends on this returning the literal; changing it breaks lookup by literal.
	 */
	@Override
	public String toString() {
		return literal;
	}
}
