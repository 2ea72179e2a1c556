/*
 * Call expression that adds a contained index expression to its inherited source.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface IndexExp extends CallExp {
	
	Expression getIndex();
	
	void setIndex(Expression value);
}
