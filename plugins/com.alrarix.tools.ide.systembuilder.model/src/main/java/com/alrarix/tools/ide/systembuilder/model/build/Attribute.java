package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.ecore.EObject;

/**
 * A named attribute that configures an entry. Every attribute can give its
 * value as a string; subtypes narrow the value down to specific types.
 * <p>
 * Attributes can also be conditional.
 * </p>
 */
public interface Attribute extends EObject {

	/**
	 * Name is feature 0 and keeps that ID in every attribute subtype.
	 */
	String getName();

	void setName(String value);

	/**
	 * Conditional is feature 1 in every attribute subtype.
	 */
	boolean isConditional();

	void setConditional(boolean newConditional);

	/**
	 * @return string containing the value for this attribute.
	 */
	String stringValue();

	/**
	 * @return value of attribute as int
	 */
	int integerValue();

	/**
	 * @return value of attribute as long
	 */
	long longValue();

	/**
	 * @return value of attribute as boolean
	 */
	boolean booleanValue();

	/**
	 * @return true if this is a wildcard attribute, otherwise false.
	 */
	boolean isWildcard();
} // Attribute
