/*
 * Value specification carrying a String, read and written as value.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

public interface StringValue extends ValueSpecification {
	
	String getValue();

	void setValue(String newValue);

} // StringValue
