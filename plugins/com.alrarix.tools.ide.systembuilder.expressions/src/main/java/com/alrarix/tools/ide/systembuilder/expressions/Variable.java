/*
 * Named typed element that VariableExp refers to by plain reference, not containment.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface Variable extends TypedElement {

	String getName();
	
	void setName(String value);
	
}
