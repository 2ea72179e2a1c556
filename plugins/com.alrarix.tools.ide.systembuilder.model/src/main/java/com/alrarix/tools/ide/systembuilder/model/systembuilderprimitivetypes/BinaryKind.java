package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration
 * '<em><b>Binary Kind</b></em>', and utility methods for working with them. <!--
 * end-user-doc -->
 * 
 * @model
 * @generated
 */
public enum BinaryKind implements Enumerator {
	/**
	 * The '<em><b>None</b></em>' literal object. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #NONE_VALUE
	 * @generated NOT
	 * @ordered
	 */
	NONE(0, "none", "none"),

	/**
	 * The '<em><b>Executable</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #EXECUTABLE_VALUE
	 * @generated NOT
	 * @ordered
	 */
	EXECUTABLE(1, "executable", "executable"),

	/**
	 * The '<em><b>Shlib</b></em>' literal object. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #SHLIB_VALUE
	 * @generated NOT
	 * @ordered
	 */
	SHLIB(2, "shlib", "shlib"),

	/**
	 * The '<em><b>Dll</b></em>' literal object. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #DLL_VALUE
	 * @generated NOT
	 * @ordered
	 */
	DLL(3, "dll", "dll");

	/**
	 * The '<em><b>None</b></em>' literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #NONE
	 * @generated
	 * @ordered
	 */
	public static final int NONE_VALUE = 0;

	/**
	 * The '<em><b>Executable</b></em>' literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #EXECUTABLE
	 * @generated
	 * @ordered
	 */
	public static final int EXECUTABLE_VALUE = 1;

	/**
	 * The '<em><b>Shlib</b></em>' literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #SHLIB
	 * @generated
	 * @ordered
	 */
	public static final int SHLIB_VALUE = 2;

	/**
	 * The '<em><b>Dll</b></em>' literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #DLL
	 * @generated
	 * @ordered
	 */
	public static final int DLL_VALUE = 3;

	/**
	 * An array of all the '<em><b>Binary Kind</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final BinaryKind[] VALUES_ARRAY = new BinaryKind[] {
		NONE,
		EXECUTABLE,
		SHLIB,
		DLL
	};

	/**
	 * A public read-only list of all the '<em><b>Binary Kind</b></em>'
	 * enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public static final List<BinaryKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Binary Kind</b></em>' literal with the specified
	 * literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static BinaryKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			BinaryKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Binary Kind</b></em>' literal with the specified
	 * name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static BinaryKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			BinaryKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Binary Kind</b></em>' literal with the specified
	 * integer value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static BinaryKind get(int value) {
		switch (value) {
		case NONE_VALUE:
			return NONE;
		case EXECUTABLE_VALUE:
			return EXECUTABLE;
		case SHLIB_VALUE:
			return SHLIB;
		case DLL_VALUE:
			return DLL;
		}
		return null;
	}

	/**
	 * Only this class can construct instances. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	private BinaryKind(int value, String name, String literal) {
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
	 * Returns the literal value of the enumerator, which is its string
	 * representation. <!-- begin-user-doc --> <!-- end-user-doc -->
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
	 * Returns the name of this enumerator. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the literal of this enumerator, which is its string value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getLiteral() {
		return this.literal;
	}

} //BinaryKind
