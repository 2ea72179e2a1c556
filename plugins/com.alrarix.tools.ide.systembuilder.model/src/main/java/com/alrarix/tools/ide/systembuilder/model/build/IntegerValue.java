/*
 * Value specification carrying an int, read and written as value.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

public interface IntegerValue extends ValueSpecification {

	int getValue();

	void setValue(int newValue);
} // IntegerValue
