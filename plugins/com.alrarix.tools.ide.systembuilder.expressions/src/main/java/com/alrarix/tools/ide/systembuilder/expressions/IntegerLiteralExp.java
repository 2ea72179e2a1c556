/*
 * Literal expression holding an int value, stored under the INTEGER_LITERAL_EXP__VALUE feature id.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface IntegerLiteralExp extends LiteralExp {

	int getValue();
	
	void setValue(int value);
	
}
