package com.alrarix.tools.ide.bugreport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '
 * <em><b>Mime Type Kind</b></em>', and utility methods for working with them. <!--
 * end-user-doc -->
 * 
 * @model
 * @generated
 */
public enum MimeTypeKind implements Enumerator{
	/**
	 * The '<em><b>PLAIN</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #PLAIN_VALUE
	 * @generated
	 * @ordered
	 */
	PLAIN(0, "plain", "plain"), /**
	 * The '<em><b>BINARY</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #BINARY_VALUE
	 * @generated
	 * @ordered
	 */
	BINARY(1, "binary", "binary"), /**
	 * The '<em><b>JPG</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #JPG_VALUE
	 * @generated
	 * @ordered
	 */
	JPG(2, "jpg", "jpg"), /**
	 * The '<em><b>PNG</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #PNG_VALUE
	 * @generated
	 * @ordered
	 */
	PNG(3, "png", "png"), /**
	 * The '<em><b>GIF</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #GIF_VALUE
	 * @generated
	 * @ordered
	 */
	GIF(4, "gif", "gif"),

	/**
	 * The '<em><b>XML</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc --> <!-- begin-model-doc -->
	 * <!-- end-model-doc -->
	 * @see #XML_VALUE
	 * @generated
	 * @ordered
	 */
	XML(5, "xml", "xml");

	/**
	 * The '<em><b>PLAIN</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>PLAIN</b></em>' literal object isn't clear,
	 * there really should be more of a description here... <!-- end-user-doc -->
	 * 
	 * @see #PLAIN
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int PLAIN_VALUE = 0;

	/**
	 * The '<em><b>BINARY</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>BINARY</b></em>' literal object isn't clear,
	 * there really should be more of a description here... <!-- end-user-doc
	 * -->
	 * 
	 * @see #BINARY
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int BINARY_VALUE = 1;

	/**
	 * The '<em><b>JPG</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>JPG</b></em>' literal object isn't clear, there
	 * really should be more of a description here... <!-- end-user-doc -->
	 * 
	 * @see #JPG
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int JPG_VALUE = 2;

	/**
	 * The '<em><b>PNG</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>PNG</b></em>' literal object isn't clear, there
	 * really should be more of a description here... <!-- end-user-doc -->
	 * 
	 * @see #PNG
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int PNG_VALUE = 3;

	/**
	 * The '<em><b>GIF</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>GIF</b></em>' literal object isn't clear, there
	 * really should be more of a description here... <!-- end-user-doc -->
	 * 
	 * @see #GIF
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int GIF_VALUE = 4;

	/**
	 * The '<em><b>XML</b></em>' literal value. <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of '<em><b>XML</b></em>' literal object isn't clear, there
	 * really should be more of a description here... <!-- end-user-doc -->
	 * 
	 * @see #XML
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int XML_VALUE = 5;

	/**
	 * An array of all the '<em><b>Mime Type Kind</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final MimeTypeKind[] VALUES_ARRAY =
		new MimeTypeKind[] {
			PLAIN,
			BINARY,
			JPG,
			PNG,
			GIF,
			XML,
		};

	/**
	 * A public read-only list of all the '<em><b>Mime Type Kind</b></em>' enumerators.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static final List<MimeTypeKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Mime Type Kind</b></em>' literal with the specified literal value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MimeTypeKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			MimeTypeKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Mime Type Kind</b></em>' literal with the specified name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MimeTypeKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			MimeTypeKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Mime Type Kind</b></em>' literal with the specified integer value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static MimeTypeKind get(int value) {
		switch (value) {
			case PLAIN_VALUE: return PLAIN;
			case BINARY_VALUE: return BINARY;
			case JPG_VALUE: return JPG;
			case PNG_VALUE: return PNG;
			case GIF_VALUE: return GIF;
			case XML_VALUE: return XML;
		}
		return null;	
	}

	/**
	 * The value of this '<em><b>Mime Type Kind</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final int value;

	/**
	 * The name of this '<em><b>Mime Type Kind</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final String name;

	/**
	 * The literal value of this '<em><b>Mime Type Kind</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final String literal;

	/**
	 * Only this class can construct instances. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	private MimeTypeKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the value of this '<em><b>Mime Type Kind</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value.
	 * @generated
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the name of this '<em><b>Mime Type Kind</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the name.
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the literal value of this '<em><b>Mime Type Kind</b></em>'
	 * literal. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the literal value.
	 * @generated
	 */
	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string
	 * representation. <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	@Override
	public String toString() {
		return literal;
	}

} // MimeTypeKind
