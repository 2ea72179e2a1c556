/*
 * Value specification carrying a long, read and written as value.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

public interface LongValue extends ValueSpecification {

	long getValue();

	void setValue(long newValue);

} // LongValue
