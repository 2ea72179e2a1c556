/*
 * Expression base for literals, adding value(), which returns a String.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

public interface LiteralExp extends Expression {

	String value();
	
}
