package com.alrarix.tools.ide.systembuilder.model.build;

/**
 * A kind of attribute whose value is given by a value specification.
 */
public interface ValueAttribute extends Attribute {

	/**
	 * A reference, feature 2 here but 3 in BooleanWithValueAttribute.
	 */
	ValueSpecification getValue();

	void setValue(ValueSpecification newValue);

} // ValueAttribute
