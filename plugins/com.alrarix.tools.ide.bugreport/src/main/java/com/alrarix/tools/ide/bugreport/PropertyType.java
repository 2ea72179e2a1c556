package com.alrarix.tools.ide.bugreport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '
 * <em><b>Property Type</b></em>', and utility methods for working with them. <!--
 * end-user-doc --> The literals are the values, as the default literal "2" of Property.type
 * (USER) in the package reads.
 * 
 * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getPropertyType()
 * @model
 * @generated
 */
public enum PropertyType implements Enumerator {
	/**
	 * The '<em><b>SYSTEM</b></em>' literal object: a Java system property.
	 * 
	 * @see #SYSTEM_VALUE
	 * @generated
	 * @ordered
	 */
	SYSTEM(0, "System", "0"),

	/**
	 * The '<em><b>ENVIRONMENT</b></em>' literal object: an environment variable.
	 * 
	 * @see #ENVIRONMENT_VALUE
	 * @generated
	 * @ordered
	 */
	ENVIRONMENT(1, "Environment", "1"),

	/**
	 * The '<em><b>USER</b></em>' literal object: a property the user entered.
	 * 
	 * @see #USER_VALUE
	 * @generated
	 * @ordered
	 */
	USER(2, "User", "2");

	public static final int SYSTEM_VALUE = 0;

	public static final int ENVIRONMENT_VALUE = 1;

	public static final int USER_VALUE = 2;

	/**
	 * An array of all the '<em><b>Property Type</b></em>' enumerators.
	 * @generated
	 */
	private static final PropertyType[] VALUES_ARRAY =
		new PropertyType[] {
			SYSTEM,
			ENVIRONMENT,
			USER,
		};

	/**
	 * A public read-only list of all the '<em><b>Property Type</b></em>' enumerators.
	 * @generated
	 */
	public static final List<PropertyType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Property Type</b></em>' literal with the specified literal value.
	 * @generated
	 */
	public static PropertyType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			PropertyType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Property Type</b></em>' literal with the specified name.
	 * @generated
	 */
	public static PropertyType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			PropertyType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Property Type</b></em>' literal with the specified integer value.
	 * @generated
	 */
	public static PropertyType get(int value) {
		switch (value) {
			case SYSTEM_VALUE: return SYSTEM;
			case ENVIRONMENT_VALUE: return ENVIRONMENT;
			case USER_VALUE: return USER;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	/**
	 * Only this class can construct instances.
	 * @generated
	 */
	private PropertyType(int value, String name, String literal) {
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

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 * @generated
	 */
	@Override
	public String toString() {
		return literal;
	}

} // PropertyType
