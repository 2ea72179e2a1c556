/*
 * Expression that refers to a Variable through a plain, non-containment reference.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface VariableExp extends Expression {

	Variable getVariable();
	void setVariable(Variable value);
	
}
