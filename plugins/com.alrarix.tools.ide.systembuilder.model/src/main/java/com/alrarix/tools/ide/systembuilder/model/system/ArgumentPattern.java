/*
 * Pattern typed to Argument that carries a single string value, unlike the list held by Argument
 * itself.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

public interface ArgumentPattern extends Pattern<Argument> {
	String getValue();

	void setValue(String value);
}
