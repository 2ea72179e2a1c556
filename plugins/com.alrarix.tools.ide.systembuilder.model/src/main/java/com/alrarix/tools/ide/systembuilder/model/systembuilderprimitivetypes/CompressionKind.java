package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration
 * '<em><b>Compression Kind</b></em>', and utility methods for working with them. <!-- end-user-doc
 * -->
 * 
 * @model
 * @generated
 */
public enum CompressionKind implements Enumerator {
	/**
	 * The '<em><b>None</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #NONE_VALUE
	 * @generated NOT
	 * @ordered
	 */
	NONE(0, "none", "none"),

	/**
	 * The '<em><b>Zlib</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #ZLIB_VALUE
	 * @generated NOT
	 * @ordered
	 */
	ZLIB(1, "zlib", "1"),

	/**
	 * The '<em><b>Lzo</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #LZO_VALUE
	 * @generated NOT
	 * @ordered
	 */
	LZO(2, "lzo", "2"),

	/**
	 * The '<em><b>Ucl8</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #UCL8_VALUE
	 * @generated NOT
	 * @ordered
	 */
	UCL8(3, "ucl8", "3");

	/**
	 * The '<em><b>None</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #NONE
	 * @generated
	 * @ordered
	 */
	public static final int NONE_VALUE = 0;

	/**
	 * The '<em><b>Zlib</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #ZLIB
	 * @generated
	 * @ordered
	 */
	public static final int ZLIB_VALUE = 1;

	/**
	 * The '<em><b>Lzo</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #LZO
	 * @generated
	 * @ordered
	 */
	public static final int LZO_VALUE = 2;

	/**
	 * The '<em><b>Ucl8</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #UCL8
	 * @generated
	 * @ordered
	 */
	public static final int UCL8_VALUE = 3;

	/**
	 * An array of all the '<em><b>Compression Kind</b></em>' enumerators. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private static final CompressionKind[] VALUES_ARRAY = new CompressionKind[] { NONE, ZLIB, LZO,
			UCL8 };

	/**
	 * A public read-only list of all the '<em><b>Compression Kind</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static final List<CompressionKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Compression Kind</b></em>' literal with the specified literal value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static CompressionKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CompressionKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Compression Kind</b></em>' literal with the specified name. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static CompressionKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CompressionKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Compression Kind</b></em>' literal with the specified integer value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static CompressionKind get(int value) {
		switch (value) {
		case NONE_VALUE:
			return NONE;
		case ZLIB_VALUE:
			return ZLIB;
		case LZO_VALUE:
			return LZO;
		case UCL8_VALUE:
			return UCL8;
		}
		return null;
	}

	/**
	 * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private CompressionKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * The value of this enumerator corresponding to the literal.  <!--
	 * begin-user-doc  --> <!-- end-user-doc --> @generated
	 */
	private final int value;
	
	/**
	 * The name (without a namespace) of this enumerator literal.  <!--
	 * begin-user-doc --> <!-- end-user-doc --> @generated
	 */
	private final String name;
	
	/**
	 * The literal of this enumerator.
	 *  <!-- begin-user-doc --> <!-- end-user-doc --> @generated
	 */
	private final String literal;
	
	/**
	 * Returns the literal value of the enumerator, which is its string representation. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String toString() {
		return this.literal;
	}

	/**
	 * Returns the integer value of this enumerator.  <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public int getValue() {
		return this.value;
	}

	/**
	 * Returns the name of this enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the literal of this enumerator, which is its string value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getLiteral() {
		return this.literal;
	}
} // CompressionKind
