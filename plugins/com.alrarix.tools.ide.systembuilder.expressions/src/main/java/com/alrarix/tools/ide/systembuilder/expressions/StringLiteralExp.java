/*
 * Literal expression holding a String value, stored under the STRING_LITERAL_EXP__VALUE feature
 * id.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface StringLiteralExp extends LiteralExp {

	String getValue();
	
	void setValue(String value);
	
}
