package com.alrarix.tools.ide.systembuilder.model.build;

/**
 * The BooleanAttribute is for an attribute that acts as a flag: it is either
 * set (the isSet bit is true) or not.
 */
public interface BooleanAttribute extends Attribute {

	/**
	 * isSet is feature 2, after the inherited name and conditional features.
	 */
	boolean isIsSet();

	void setIsSet(boolean newIsSet);
} // BooleanAttribute
