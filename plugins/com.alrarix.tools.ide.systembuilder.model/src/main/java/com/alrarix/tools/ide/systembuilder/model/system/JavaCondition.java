/*
 * Condition described by the name of a factory class, held as a string.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

public interface JavaCondition extends Condition {
	String getFactoryClass();

	void setFactoryClass(String value);
}
